/*
 * Maps a user row of an ActiveAndroid "Users" table and builds it from server JSON in two shapes:
 * a flat user object, or a wrapper whose "user" object holds the profile and whose top level holds
 * the key pair for the signed-in user. The logged column marks that signed-in user so getLogged
 * can load it back, and ceoId and email are unique columns. Display helpers derive a readable name
 * from the email when no name is set, and getShareUsers searches users reached through Share
 * records.
 */
package com.brinono.models;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "Users")
public class User extends Model {
    
    /**
     * Queried by getLogged to find the signed-in user's row.
     */
    @Column(name = "logged")
    private boolean logged = false;

    @Column(name = "ceoId", unique = true)
    private int ceoId;

    @Column(name = "email",unique = true)
    private String email;

    @Column(name = "name")
    private String name;

    @Column(name = "avatar")
    private String avatar;

    @Column(name = "description")
    private String description;

    @Column(name = "publicKey")
    private String publicKey;

    @Column(name = "privateKey")
    private String privateKey;

    @Column(name = "goPremiumKey")
    private String goPremiumKey;

    @Column(name = "background")
    private String background;

    @Column(name = "publicToHave")
    private int publicToHave;

    public User() {
        super();
    }

    public User(int id, String email, String name, String avatar) {
        super();

        this.ceoId = id;
        this.email = email;
        this.name = name;
        this.avatar = avatar;
    }

    /**
     * Reads a flat object with id, email, name, avatar and description. A missing key or wrong
     * type is caught and printed instead of thrown, so fields read before it keep their values and
     * the rest stay at defaults.
     */
    public User(JSONObject jsonObject) {
        super();

        try {
            ceoId = jsonObject.getInt("id");
            email = jsonObject.getString("email");
            name = jsonObject.getString("name");
            avatar = jsonObject.getString("avatar");
            description = jsonObject.getString("description");

            logged = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Profile fields come from the nested "user" object, while publicKey and privateKey come from
     * the top level and are read only when logged is true; goPremiumKey is optional. On failure
     * the exception is printed and this.logged is never reached, so a partly read object stays
     * unlogged.
     */
    public User(JSONObject jsonObject, boolean logged) {
        super();

        try {

            ceoId = jsonObject.getJSONObject("user").getInt("id");
            email = jsonObject.getJSONObject("user").getString("email");
            name = jsonObject.getJSONObject("user").getString("name");
            avatar = jsonObject.getJSONObject("user").getString("avatar");
            if (logged) {
                publicKey = jsonObject.getString("publicKey");
                privateKey = jsonObject.getString("privateKey");
                if (jsonObject.getJSONObject("user").has("goPremiumKey")) {
                    goPremiumKey = jsonObject.getJSONObject("user").getString("goPremiumKey");
                }
                
            } 
            // org.json stores a JSON null as JSONObject.NULL, whose equals(null) is true, so both
            // a missing and a null background leave the field null rather than the text "null".
            if (jsonObject.getJSONObject("user").has("background") && !jsonObject.getJSONObject("user").get("background").equals(null)) {
                background = jsonObject.getJSONObject("user").getString("background");
            }
            description = jsonObject.getJSONObject("user").getString("description");
            publicToHave = jsonObject.getJSONObject("user").getInt("publicToHave");

            this.logged = logged;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the constructors, this throws JSONException to the caller; fields set before the
     * missing key keep their new values.
     */
    public User update(JSONObject jsonObject) throws JSONException{

        name = jsonObject.getString("name");        
        description = jsonObject.getString("description");
        avatar = jsonObject.getString("avatar");
        description = jsonObject.getString("description");


        return this;
    }

    public boolean isLogged() {
        return logged;
    }

    public String getEmail() {
        return email;
    }

    public String getFormattedEmail() {
        String localPart = email.split("\\@")[0];

        localPart = localPart.replace(".", " ");

        return toTitleCase(localPart);
    }

    public String getName(){
        // The literal string "null" is treated like a missing or empty name, and the formatted
        // email is shown instead.
        return name != null && !name.equals("null") && !name.equals("") ? name : getFormattedEmail();
    }

    public String getNameString(){
        return name.equals("null") ? "" : name;
    }

    /**
     * Upper-cases only the first letter of each space-separated word and keeps the rest; empty
     * pieces from repeated spaces are skipped, so "ann  lee" becomes "Ann Lee".
     */
    public static String toTitleCase(String givenString) { 
        String[] arr = givenString.split(" ");
        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < arr.length; i++) {
            if (arr[i].isEmpty()) {
                continue;
            }
            sb.append(Character.toUpperCase(arr[i].charAt(0)))
                .append(arr[i].substring(1)).append(" ");          
        }

        return sb.toString().trim();
    }  

    public static User getLogged(){
        return new Select()
            .from(User.class)
            .where("logged = ?", true)
            .executeSingle();
    }

    public static User getByCeoId(int id){
        return new Select()
            .from(User.class)
            .where("ceoId = ?", id)
            .executeSingle();
    }

    public String getPrivateKey(){
        logged = true; 

        return privateKey;
    }

    public String getPublicKey(){
        logged = true; 

        return publicKey;
    }

    public int getPublicToHave() {
        return publicToHave;
    }

    public void setPublicToHave(int publicToHave) {
        this.publicToHave = publicToHave;
    }

    public int getCeoId() {
        return ceoId;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }
    
    /**
     * Matches case-insensitively against getName, so the email fallback is searched too, and an
     * empty phrase matches every shared user. A user reached through several shares is added once,
     * as far as equals treats them as the same.
     */
    public static List<User> getShareUsers(String phrase){
        List<Share> shares = Share.getSharedUsers();
        List<User> users = new ArrayList<User>();
        
        for(Share share : shares){
            if(share.getUser().getName().toLowerCase().contains(phrase.toLowerCase()) && !users.contains(share.getUser())){
                users.add(share.getUser());
            }
        }
        
        return users;
    }

    public static String[] getUsersName(List<User> users){
        List<String> names = new ArrayList<String>();

        for (User user : users) {
            names.add(user.getName());
        }

        return names.toArray(new String[names.size()]);
    }

    public void setName(String name){
        this.name = name;
    }

    public String getGoPremiumKey() {
        return goPremiumKey;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getDescription() {
        // Returns an empty string for null or the literal "null", so callers can show it directly.
        return description != null && !description.equals("null") ? description : "";
    }

    public void incPublicToHave() {
        publicToHave++;
    }
}
