package sk.nornero.callme.services.models.rest;

/**
 * User entry returned by users/lookup, shown in the friend request lists.
 */
public class Friend {
   public String id;
   public String name;
   public String message;
   public String profileImageUrl;
}
