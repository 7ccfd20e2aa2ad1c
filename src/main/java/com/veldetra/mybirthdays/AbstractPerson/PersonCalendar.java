package com.veldetra.mybirthdays.AbstractPerson;

/**
 * One card of the calendar's day list: the joined name, the stored gender and the countdown text.
 */
public class PersonCalendar {
    private String name;
    private String gender;
    private String daysBirthday;

    public PersonCalendar(String name, String gender, String daysBirthday) {
        this.name = name;
        this.gender = gender;
        this.daysBirthday = daysBirthday;
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getDaysBirthday() {
        return daysBirthday;
    }
}
