// Stand-in for the TalkingData analytics SDK's account, which can't be had here: it logs what it is given.
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAAccount{

    public enum AccountType{ ANONYMOUS }

    private final String accountId;

    private TDGAAccount(String accountId){
        this.accountId = accountId;
    }

    public static TDGAAccount setAccount(String accountId){
        Log.i("TDGAAccount", "setAccount " + accountId);
        return new TDGAAccount(accountId);
    }

    public void setAccountType(AccountType type){
        Log.i("TDGAAccount", "setAccountType " + accountId + " " + type);
    }
}
