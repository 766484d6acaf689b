/*
 * Holds a club record bound from JSON by Jackson, which skips unknown properties and keeps every
 * field as text.
 */
package fr.gardalia.enferdelaligue_1.Entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/*
    Entité représentant un club.
*/
@JsonIgnoreProperties(ignoreUnknown = true)
public class Club {
    public String id;
    public String label;
    public String statut;
    public String priorite_affichage;
}
