package com.bridaro.horoscope;

/**
 * One feed item: its title and description as the feed gives them.
 */
public class Item {

    private final String title;
    private final String description;

    public Item(String title, String description) {
        this.title = title;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
