package com.veldetra.mybirthdays.AbstractPerson;

/**
 * One stored person as the backup and restore screens list them, with the values as stored:
 * name, surname, birthday, phone and photo.
 */
public class PersonBackup {
    private String name;
    private String surname;
    private String birthday;
    private String phone;
    private String photo;

    public PersonBackup(String name, String surname, String birthday, String phone, String photo) {
        this.name = name;
        this.surname = surname;
        this.birthday = birthday;
        this.phone = phone;
        this.photo = photo;
    }

    public String getName() {
        return name;
    }

    public String getSurname() {
        return surname;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoto() {
        return photo;
    }
}
