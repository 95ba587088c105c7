/*
 * Counts stored policies and policy holders by loading the full lists from Database and returning
 * their sizes; a null list counts as 0.
 */
package com.galtatro;

import android.content.Context;

import com.galtatro.backup.Holder;
import com.galtatro.backup.Policy;

import java.util.List;

class Stats {
    /*This function retrieves the total policies present in the database*/
    public static int get_total_policy_count(Context context){
        List<Policy> policies = Database.get_all_policy(context);
        // Every call loads all the records just to read the list size.
        if(policies== null) return 0;
        else return policies.size();
    }
    /*This function retrieves the total holders present in the database*/
    public static int get_total_holder_count(Context context){
        List<Holder> holders = Database.get_all_policyholder(context);
        if(holders== null) return 0;
        else return holders.size();
    }
}
