/*
 * Holds a player record bound from JSON by Jackson, skipping unknown properties; numeric fields
 * such as coef1, prix_vente and salaire stay strings to parse.
 */
package fr.gardalia.enferdelaligue_1.Entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/*
    Cette classe represente une entité représentant un joueur.
*/
@JsonIgnoreProperties(ignoreUnknown = true)
public class Player {
    public String id;
    public String id_club;
    public String club;
    public String nom;
    public String poste;
    public String pays;
    public String coef1;
    public String coef2;
    public String prix_vente;
    public String salaire;
}
