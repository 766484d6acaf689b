/*
 * Holds one user's team lineup bound from JSON by Jackson, skipping unknown properties. It has a
 * gar slot, five def, five mil and four att slots, then three rem slots and vid, all kept as
 * strings.
 */
package fr.gardalia.enferdelaligue_1.Entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/*
    Cette classe représente la composition d'équipe d'un utilisateur.
*/
@JsonIgnoreProperties(ignoreUnknown = true)
public class Compo {

    public String id_utilisateur;
    /**
     * Slots are fixed fields rather than a list, so a lineup can never hold more than these slots.
     */
    public String gar;
    public String def1;
    public String def2;
    public String def3;
    public String def4;
    public String def5;
    public String mil1;
    public String mil2;
    public String mil3;
    public String mil4;
    public String mil5;
    public String att1;
    public String att2;
    public String att3;
    public String att4;

    public String rem1;
    public String rem2;
    public String rem3;
    public String vid;

    // Le constructeur
    public Compo(){}
}
