/*
 * Holds a currency's Long key, name and symbol for GWT RPC. All three start null, and the symbol
 * is a separate String that no code here derives from the name.
 */
package com.ericsson.cms.contractmgmt.client.model;

import com.google.gwt.user.client.rpc.IsSerializable;

/**
 * A currency.
 */
public class UiCurrency implements IsSerializable {

    private Long key;
    private String name;
    private String symbol;

    public UiCurrency() {
    }

    public Long getKey() {
        return key;
    }

    public void setKey(Long key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
