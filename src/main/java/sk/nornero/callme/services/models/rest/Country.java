/*
 * Holds a country's name and ISO code and orders countries by name using a collator for the Slovak
 * locale, obtained anew on each comparison.
 */
package sk.nornero.callme.services.models.rest;

import java.text.Collator;
import java.util.Locale;

public class Country implements Comparable<Country> {
   public String name;
   public String isoCode;

   public Country(String isoCode, String name) {
      this.isoCode = isoCode;
      this.name = name;
   }

   @Override
   public int compareTo(Country another) {
      return Collator.getInstance(new Locale("sk")).compare(this.name, another.name);
   }
}
