/*
 * Plain bean for a picker entry, read and written only through its getters and setters; a new
 * entry holds id 0, a null rank and name, and showName false until they are set.
 */
package com.mimenix.fastcall.domain.ressponse;

/**
 * A local picker entry (rank or status), never read from JSON.
 */
public class Status {
    private int id;
    private String rank;
    private String name;
    private boolean showName;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getRank() { return rank; }
    public void setRank(String rank) { this.rank = rank; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public boolean isShowName() { return showName; }
    public void setShowName(boolean showName) { this.showName = showName; }
}
