/*
 * A plain field holder for user data; int fields stay 0 and strings stay null unless set, and
 * birthDate is a String, not a Date.
 */
package ru.galtavan.mobapp.server.map;

public class UserUpdateContainer {
    public int userId;
    public String pwd;
    public String firstName;
    public String lastName;
    public String patronymic;
    public String birthDate;
    public String email;
    public String phone;
    public int agentId;
    public int cityId;
}
