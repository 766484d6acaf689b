/*
 * Holds terms of use bound from JSON by Jackson, skipping unknown properties, with title and terms
 * in _fr and _en pairs.
 */
package fr.gardalia.enferdelaligue_1.Entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/*
    Entité représentant les conditions d'utilisation.
*/
@JsonIgnoreProperties(ignoreUnknown = true)
public class TermsAndConditions {
    public String id;
    public String type;
    public String title_fr;
    public String title_en;
    public String terms_fr;
    public String terms_en;
}
