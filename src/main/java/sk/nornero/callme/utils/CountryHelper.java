/*
 * Builds a sorted country list from the ISO codes Locale knows and fills the given map from each
 * ISO code to its list index. A user with no country, or with "0", also gets a placeholder entry
 * whose name is then set to the hint.
 */
package sk.nornero.callme.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import sk.nornero.callme.services.models.rest.Country;
import sk.nornero.callme.services.models.rest.User;

public class CountryHelper {

    private static final String DUMMY_COUNTRY = "0";

    public static List<Country> getCountryList(User user, Map<String, Integer> countriesHashMap, String countryHint) {
        String[] countryCodes = Locale.getISOCountries();
        List<Country> countryList = new ArrayList<>();
        // The placeholder is added only for a user whose country is null or "0".
        if (user.getCountry() == null || user.getCountry().equals(DUMMY_COUNTRY)) {
            countryList.add(new Country(DUMMY_COUNTRY, "AAAAAA"));
        }
        for (String countryCode : countryCodes) {
            Locale locale = new Locale("", countryCode);
            countryList.add(new Country(locale.getCountry(), locale.getDisplayCountry()));
        }
        Collections.sort(countryList);
        if (user.getCountry() == null || user.getCountry().equals(DUMMY_COUNTRY)) {
            // The index is DUMMY_COUNTRY parsed as an int, which is 0, so this renames whatever
            // entry sorted first.
            countryList.get(Integer.valueOf(DUMMY_COUNTRY)).name = countryHint;
        }
        for (int i = 0; i < countryList.size(); i++) {
            Country country = countryList.get(i);
            // Values are sorted positions; when the placeholder is present, "0" maps to its index.
            countriesHashMap.put(country.isoCode, i);
        }
        return countryList;
    }

}
