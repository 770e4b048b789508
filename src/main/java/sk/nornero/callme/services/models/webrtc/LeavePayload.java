/*
 * Adds no fields to Payload; Payload.resolve maps LEAVE messages to this class.
 */
package sk.nornero.callme.services.models.webrtc;

public class LeavePayload extends Payload {
}
