package com.selrotor.booster;

/**
 * One row of the game center's lists: its view type (see GameItemViewFactory) and what it shows,
 * a game or a list of games.
 */
public class GameListItem {
    private final int type;
    private final Object data;

    public GameListItem(int type, Object data) {
        this.type = type;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public Object getData() {
        return data;
    }
}
