/*
 * Describes one game-center entry: its GameInfo, loaded through GameCenterInfo, and an installed
 * flag. loadGames builds one entry for each id from 19 to 38. The two filters split a freshly
 * loaded list by that flag, so each filter call reloads every game's info.
 */
package com.talsaria.nativegamecenter.libnativegamecenter;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.selrotor.booster.GameCenterInfo;
import com.selrotor.booster.GameInfo;

import java.util.ArrayList;
import java.util.List;

public class Game implements Parcelable {
    /**
     * Shared, mutable list of ids that GameListLayout drops from the recent-games list; it starts
     * empty.
     */
    public static List<String> excludedGames = new ArrayList();
    public static final Parcelable.Creator<Game> CREATOR = new Parcelable.Creator<Game>() {
        @Override
        public Game createFromParcel(Parcel in) {
            return new Game(in);
        }

        @Override
        public Game[] newArray(int size) {
            return new Game[size];
        }
    };
    private GameInfo gameInfo;
    private boolean installed;

    public Game(Context appContext, int id) {
        // The installed flag comes only from the id, not from the device: of the 20 loaded ids, 19
        // through 24 count as installed and 25 through 38 do not.
        if (id <= 24) {
            setInstalled(true);
        } else {
            setInstalled(false);
        }
        this.gameInfo = GameCenterInfo.loadGameInfo(appContext, id);
        Log.i("注意:::" + id + ":::", this.gameInfo.toString());
    }

    public static List<Game> loadGames(Context appContext) {
        List<Game> gameList = new ArrayList<>();
        // Ids 19 to 38 inclusive give 20 games, in ascending order.
        int i = 19;
        while (i <= 38) {
            gameList.add(new Game(appContext, i));
            i++;
        }
        return gameList;
    }

    static List<Game> getInstalledGames(Context appContext) {
        List<Game> installedGames = new ArrayList<>();
        List<Game> allGames = loadGames(appContext);
        // Keeps the order of loadGames, so installed games come back as ids 19 to 24.
        for (int i = 0; i < allGames.size(); i++) {
            if (((Game) allGames.get(i)).installed) {
                installedGames.add(allGames.get(i));
            }
        }
        return installedGames;
    }

    static List<Game> getUninstalledGames(Context appContext) {
        List<Game> uninstalledGames = new ArrayList<>();
        List<Game> allGames = loadGames(appContext);
        for (int i = 0; i < allGames.size(); i++) {
            if (!((Game) allGames.get(i)).installed) {
                uninstalledGames.add(allGames.get(i));
            }
        }
        return uninstalledGames;
    }

    private Game(Parcel in) {
    }

    public void writeToParcel(Parcel dest, int flags) {
    }

    public int describeContents() {
        return 0;
    }

    public GameInfo getGameInfo() {
        return this.gameInfo;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }
}
