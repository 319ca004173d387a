/*
 * Holds one earnings row, a month label and a pay amount, both kept as strings and displayed by
 * EarningRecyclerViewAdapter.
 */
package com.belvato.belvato;

public class Income {
    String month,pay;
    Income(String month,String pay){
        this.month=month;
        this.pay=pay;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getMonth() {

        return month;
    }

    public void setPay(String pay) {
        this.pay = pay;
    }

    public String getPay() {
        return pay;
    }
}
