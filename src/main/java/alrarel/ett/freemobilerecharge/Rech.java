/*
 * Reuses Bank's form with two fields, so the third is hidden. The number must be exactly ten
 * digits, and the operator can be any non-blank text.
 */
package alrarel.ett.freemobilerecharge;

/** The recharge details: the mobile number to recharge and its operator, in Bank's form. */
public class Rech extends Bank {
    {
        title = "Recharge";
        keys = new String[]{"rnum", "roper"};
        labels = new String[]{"Mobile number", "Operator"};
        patterns = new String[]{"[0-9]{10}", ".*\\S.*"};
    }
}
