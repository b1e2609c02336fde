package com.synovan.sdk;

/**
 * A reward earned from a rewarded ad, with its amount kept as text.
 */
public class RewardItem {
    private String amount;
    private String type;

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setType(String type) {
        this.type = type;
    }
}
