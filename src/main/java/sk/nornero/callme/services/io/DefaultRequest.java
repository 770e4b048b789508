package sk.nornero.callme.services.io;

/**
 * Default request definition.
 */
public class DefaultRequest
{
}
