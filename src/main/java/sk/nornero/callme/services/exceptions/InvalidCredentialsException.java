package sk.nornero.callme.services.exceptions;

/**
 * Invalid credentials error.
 */
public class InvalidCredentialsException extends RuntimeException
{
}
