package telbetor;

/**
 * Represents the property of Profile/Horoscope. This class represents
 * all settings available per profile.
 */
public class ProfileSetting {
    /**
     * Settings are public fields with no checks; a new instance enables every option and sets orb
     * to 5.0.
     */
    public boolean ruler = true;
    public boolean navamsaRuler = true;
    public boolean signOccupants = true;
    public boolean navamsaOccupants = true;
    public boolean signOccupantsThruNavamsa = true;
    public boolean navamsaOccupantsThruSign = true;
    public boolean aspectors = true;
    public double orb = 5.0;

    public ProfileSetting () {

    }
}
