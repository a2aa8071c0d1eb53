/*
 * Plain mutable holder with a getter and a setter for each field. The five mark flags are
 * independent booleans, each false until it is set, so any mix of them can be true at once.
 */
package com.zenvotra.estudent.bean;

/**
 * A student row of the roll call: id, name, photo and this lesson's marks (late, leaving early,
 * truant, punished, on leave).
 */
public class StudentEntity {

    /**
     * The id is kept as text, so ids compare as strings rather than numbers.
     */
    private String id;
    private String name;
    private String photoUrl;
    private boolean late;
    private boolean leaveEarly;
    private boolean truant;
    private boolean punish;
    private boolean leave;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public boolean isLate() {
        return late;
    }

    public void setLate(boolean late) {
        this.late = late;
    }

    public boolean isLeaveEarly() {
        return leaveEarly;
    }

    public void setLeaveEarly(boolean leaveEarly) {
        this.leaveEarly = leaveEarly;
    }

    public boolean isTruant() {
        return truant;
    }

    public void setTruant(boolean truant) {
        this.truant = truant;
    }

    public boolean isPunish() {
        return punish;
    }

    public void setPunish(boolean punish) {
        this.punish = punish;
    }

    public boolean isLeave() {
        return leave;
    }

    public void setLeave(boolean leave) {
        this.leave = leave;
    }
}
