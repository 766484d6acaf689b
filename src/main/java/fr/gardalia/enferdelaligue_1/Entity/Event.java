/*
 * Holds an event record bound from JSON by Jackson, skipping unknown properties. Every field is a
 * String, counters and flags included, so callers must parse values such as nb_likes or
 * banner_width themselves.
 */
package fr.gardalia.enferdelaligue_1.Entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/*
    Entité représentant un évènement.
*/
@JsonIgnoreProperties(ignoreUnknown = true)
public class Event {
    public String id;
    public String id_user_creator;
    public String id_challenge_achievement_proof;
    public String status;
    /**
     * Text fields come in _fr and _en pairs; choosing the language is left to the caller.
     */
    public String title_en;
    public String title_fr;
    public String description_fr;
    public String description_en;
    public String available;
    public String ready;
    public String location_fr;
    public String location_en;
    public String website_url_fr;
    public String website_url_en;
    /**
     * Each date has a local field and a utc_ twin, both kept as raw strings with no parsing or
     * time zone conversion.
     */
    public String date_start;
    public String utc_date_start;
    public String date_end;
    public String utc_date_end;
    public String date_created;
    public String utc_date_created;
    public String date_modified;
    public String utc_date_modified;
    public String date_image_square_modified;
    public String utc_date_image_square_modified;
    public String date_image_banner_modified;
    public String utc_date_image_banner_modified;
    public String banner_width;
    public String banner_height;
    public String text_for_banner_fr;
    public String text_for_banner_en;
    public String id_terms_and_conditions;
    /**
     * Flags and counters below are strings, not booleans or numbers, in whatever format the JSON
     * supplies.
     */
    public String logged_user_is_participant;
    public String logged_user_likes_this_item;
    public String nb_participants;
    public String nb_likes;
    public String nb_comments;
}
