package sk.nornero.callme.services.exceptions;

/**
 * Unauthorized error.
 */
public class UnauthorizedException extends RuntimeException
{
}
