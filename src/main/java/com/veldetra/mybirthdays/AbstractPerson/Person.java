package com.veldetra.mybirthdays.AbstractPerson;

/**
 * One card of the birthday list, with every value already as the text shown: the joined name,
 * the formatted birthday, the countdown, the stored photo and the age.
 */
public class Person {
    private String name;
    private String birthday;
    private String days;
    private String photo;
    private String age;

    public Person(String name, String birthday, String days, String photo, String age) {
        this.name = name;
        this.birthday = birthday;
        this.days = days;
        this.photo = photo;
        this.age = age;
    }

    public String getName() {
        return name;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getDays() {
        return days;
    }

    public String getPhoto() {
        return photo;
    }

    public String getAge() {
        return age;
    }
}
