/*
 * Holds a user profile bound from JSON by Jackson, which skips unknown properties. Most fields are
 * raw strings, counts and money included, while data_friendship_with_logged_user and data_effectif
 * are bound as nested objects.
 */
package fr.gardalia.enferdelaligue_1.Entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;

/*
    Cette classe représente l'entité User.
*/
@JsonIgnoreProperties(ignoreUnknown = true)
public class User {
    public String id;
    public String nickname;
    public String first_name;
    public String last_name;
    public String gender;
    public String date_birthday;
    public String phone_number;
    public String email;
    public String country;
    public String last_known_language;
    public String device_token_android;
    public String device_token_ios;
    public String account_status;
    public String date_created;
    public String utc_date_created;
    public String has_profile_picture;
    public String nb_common_friends;
    /**
     * Bound as a nested Friendship object; it stays null when the JSON leaves it out.
     */
    public Friendship data_friendship_with_logged_user;
    public String total_players;
    /**
     * Bound from a JSON array into Player entries; it stays null when absent, so check it before
     * iterating.
     */
    public ArrayList<Player> data_effectif;
    public String statut;
    public String capital;
    public String points;
    public String banc;
    public String city;
    public String level;
    public String dispo_duel;
    public String ligue;
    public String total_salaries;
    public String date_last_notifications_tab_access;
}
