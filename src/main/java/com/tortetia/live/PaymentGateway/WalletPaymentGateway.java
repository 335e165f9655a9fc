/*
 * PaymentGateway for wallet payments: passes null for the base's last two arguments and then sets
 * type to "Wallet".
 */
package com.tortetia.live.PaymentGateway;

import android.content.Context;

public class WalletPaymentGateway extends PaymentGateway {

    public WalletPaymentGateway(Context context, String netAmount, String transId) {
        super(context, netAmount, transId, null, null);
        type = "Wallet";
    }
}
