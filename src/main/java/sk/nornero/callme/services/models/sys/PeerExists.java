/*
 * Declares an empty class with no fields or methods, so its instances carry no data.
 */
package sk.nornero.callme.services.models.sys;

public class PeerExists {

}
