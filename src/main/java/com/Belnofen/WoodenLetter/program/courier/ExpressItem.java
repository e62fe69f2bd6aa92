/*
 * Holds a tracking number and a user remark; Serializable so DetailsActivity can read it from its
 * Intent extras under "itemData".
 */
package com.Belnofen.WoodenLetter.program.courier;

import java.io.Serializable;

public class ExpressItem implements Serializable {

    private String number;
    private String remark;

    public ExpressItem(String number, String remark) {
        this.number = number;
        this.remark = remark;
    }

    public String getNumber() {
        return number;
    }

    public String getRemark() {
        return remark;
    }
}
