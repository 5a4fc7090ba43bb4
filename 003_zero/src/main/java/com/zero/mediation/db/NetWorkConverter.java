/*
 * Room type converter that stores a list of NetWork objects as one JSON array string and reads it
 * back. fromNetWorkList serializes each element with Tson.toJson, and toNetWorkList parses the
 * array and hands each element's text to Tson.fromJson, so the two directions must stay in the
 * same format.
 */
package com.zero.mediation.db;

import androidx.room.TypeConverter;

import com.transsion.json.Tson;
import com.zero.mediation.bean.NetWork;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class NetWorkConverter implements Serializable {

    @TypeConverter
    public String fromNetWorkList(ArrayList<NetWork> networks) {

        if(networks == null) {
            return null;
        }

        JSONArray array = new JSONArray();

        for(NetWork network : networks) {
            array.put(Tson.toJson(network));
        }

        return array.toString();
    }

    @TypeConverter
    public ArrayList<NetWork> toNetWorkList(String networkString) {

        // A null column maps back to null, mirroring fromNetWorkList; any parse failure also
        // returns null rather than a partial list.
        if(networkString == null) {
            return null;
        }

        try {
            JSONArray jsonArray = new JSONArray(networkString);

            ArrayList<NetWork> networks = new ArrayList<>(jsonArray.length());

            for(int i = 0; i < jsonArray.length(); i ++) {
                NetWork network = Tson.fromJson(jsonArray.get(i).toString(), NetWork.class);
                networks.add(network);
            }

            return networks;

        } catch (JSONException e) {

            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }
}
