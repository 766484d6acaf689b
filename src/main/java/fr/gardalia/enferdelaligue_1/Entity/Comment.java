/*
 * Holds a comment record bound from JSON by Jackson, skipping unknown properties; object_type and
 * object_id go together, and both dates stay unparsed strings.
 */
package fr.gardalia.enferdelaligue_1.Entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/*
    Entité représentant un commentaire.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Comment {
    public String id;
    public String id_user_author;
    public String author_nickname;
    public String object_type;
    public String object_id;
    public String comment;
    public String date_created;
    public String utc_date_created;
}
