/*
 * EarnDollars' screen over Globals.eRupee, with type "rupee" and rupee prices.
 */
package alrarel.ett.freemobilerecharge;

/** Lists the rupee offers, as EarnDollars does. */
public class EarnRupee extends EarnDollars {
    {
        offers = Globals.eRupee;
        type = "rupee";
        title = "Earn Rupee";
        currency = "Rs. ";
    }
}
