/*
 * Holds a friendship request bound from JSON by Jackson, skipping unknown properties; it links two
 * user ids and keeps each decision and its date as raw strings.
 */
package fr.gardalia.enferdelaligue_1.Entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/*
    Cette classe represente une entité amitié.
*/
@JsonIgnoreProperties(ignoreUnknown = true)
public class Friendship {
    public String id;
    public String id_user_who_asked_to_be_friends;
    public String id_user_recipient;
    public String proponent_wants_or_not_to_be_friends;
    public String accepted_refused;
    public String date_created;
    public String utc_date_created;
    public String date_proponent_wants_or_not_to_be_friends;
    public String date_accepted_refused;
}
