/*
 * Plain holder with one instance per RSS item. Any field whose child element was absent stays
 * null, or zero for the date parts.
 */
package gr.solvefen.vpigadas.digitanet.taxheaven.connection.rss;

/**
 * One RSS item: its title, its description and the day, zero-based month and year of its pubDate.
 */
public class RssGetterSetter {

    private String name;
    private String description;
    private int day;
    /**
     * Calendar's zero-based numbering applies here, so February is stored as 1.
     */
    private int month;
    private int year;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDay() {
        return day;
    }

    public int getMonth() {
        return month;
    }

    public int getYear() {
        return year;
    }

    /**
     * The three parts are set together from one parsed pubDate. An item without a pubDate keeps
     * day 0, month 0 and year 0.
     */
    public void setDate(int day, int month, int year) {
        this.day = day;
        this.month = month;
        this.year = year;
    }
}
