package sk.nornero.callme.services.io;

/**
 * Default response definition.
 */
public class DefaultResponse
{
}
