package com.belnevo.helpers;

/**
 * Helper class holding the data of a social login
 * <p/>
 */
public class SocialDataHelper {
    /**
     * Stays null until the first getInstance call.
     */
    private static SocialDataHelper shared = null;
    private SData sData;

    /**
     * @return instance of this {@link SocialDataHelper}
     */
    public static SocialDataHelper getInstance() {
        if (shared == null) {
            shared = new SocialDataHelper();
        }
        return shared;
    }

    /**
     * Set the social data to be read later on.
     *
     * @param sData
     */
    public void setSocialData(SData sData) {
        // Writes through getInstance(), so the data lands on the shared instance even if this is
        // called on a separately constructed object. The default constructor is public.
        getInstance().sData = sData;
    }


    /**
     * @return the stored {@link SData}
     */
    public SData getSocialData() {
        return getInstance().sData;
    }


    /**
     * The "" defaults are always overwritten by the constructor, null arguments included.
     */
    public static class SData {

        public String email = "",
                gender = "",
                firstname = "",
                lastname = "",
                uid = "";
        public String socialLoginProvider = "";


        public SData(String email, String gender, String firstname, String lastname, String uid, String socialLoginProvider) {
            this.email = email;
            this.gender = gender;
            this.firstname = firstname;
            this.lastname = lastname;
            this.uid = uid;
            this.socialLoginProvider = socialLoginProvider;
        }
    }
}
