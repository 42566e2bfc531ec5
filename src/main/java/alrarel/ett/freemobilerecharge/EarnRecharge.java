/*
 * Runs before onCreate, so the inherited screen lists Globals.eRecharge with rupee prices and type
 * "recharge".
 */
package alrarel.ett.freemobilerecharge;

/** Lists the recharge offers, as EarnDollars does. */
public class EarnRecharge extends EarnDollars {
    {
        offers = Globals.eRecharge;
        type = "recharge";
        title = "Earn Recharge";
        currency = "Rs. ";
    }
}
