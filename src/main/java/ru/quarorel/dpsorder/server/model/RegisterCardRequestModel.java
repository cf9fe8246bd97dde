package ru.quarorel.dpsorder.server.model;

/**
 * The data of a bonus card request, kept by Settings (as JSON) while the card is being issued.
 * Birthday is "yyyy-MM-dd"; sex is 0, 1 or 2 and null when not asked for.
 */
public class RegisterCardRequestModel {
    private String name;
    private String surname;
    private String birthday;
    private String phone;
    private String email;
    private String remarks;
    private String promocode;
    private Integer sex;

    public RegisterCardRequestModel(String name, String phone, String email) {
        this.name = name;
        this.phone = phone;
        this.email = email;
    }

    public RegisterCardRequestModel(String name, String surname, String birthday, String phone, String email,
                                    String remarks, String promocode, int sex) {
        this(name, phone, email);
        this.surname = surname;
        this.birthday = birthday;
        this.remarks = remarks;
        this.promocode = promocode;
        this.sex = sex;
    }

    /**
     * Name and surname as the card holder's name; a missing part is left out.
     */
    public String getFullName() {
        String fullName = (name == null ? "" : name) + " " + (surname == null ? "" : surname);
        return fullName.trim();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getPromocode() {
        return promocode;
    }

    public void setPromocode(String promocode) {
        this.promocode = promocode;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }
}
