/*
 * Holds the app's about details as ten strings, set once through the constructor and only read
 * back through getters, since there are no setters. AboutActivity reads an instance from
 * AppConfig.cacheManager.
 */
package com.apps.model;

/**
 * The app details the server sends with app_details.
 */
public class AppInfo {
    /**
     * The constructor takes these fields in this same order, and all of them are strings, so
     * swapping two arguments at a call site is not caught at compile time.
     */
    private String name, logo, description, version, author, contact, email, website, privacyPolicy, developedBy;

    public AppInfo(String name, String logo, String description, String version, String author, String contact,
                   String email, String website, String privacyPolicy, String developedBy) {
        this.name = name;
        this.logo = logo;
        this.description = description;
        this.version = version;
        this.author = author;
        this.contact = contact;
        this.email = email;
        this.website = website;
        this.privacyPolicy = privacyPolicy;
        this.developedBy = developedBy;
    }

    public String getName() { return name; }

    public String getLogo() { return logo; }

    public String getDescription() { return description; }

    public String getVersion() { return version; }

    public String getAuthor() { return author; }

    public String getContact() { return contact; }

    public String getEmail() { return email; }

    public String getWebsite() { return website; }

    public String getPrivacyPolicy() { return privacyPolicy; }

    public String getDevelopedBy() { return developedBy; }
}
