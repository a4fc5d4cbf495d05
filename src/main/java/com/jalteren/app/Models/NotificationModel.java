/*
 * Gson-shaped holder for the notifications reply. results lists each notification's id, message
 * and read flag, and unread is the server's count, which setRead on a Result does not change.
 */
package com.jalteren.app.Models;

import java.io.Serializable;
import java.util.List;

/**
 * The user's notifications with the count of unread ones.
 */
public class NotificationModel implements Serializable {
    private List<Result> results;
    private int unread;

    public List<Result> getResults() {
        return results;
    }

    public int getUnread() {
        return unread;
    }

    public static class Result implements Serializable {
        /**
         * A numeric id, unlike the slug strings that other models carry.
         */
        private int id;
        private String message;
        private boolean read;

        public int getId() {
            return id;
        }

        public String getMessage() {
            return message;
        }

        public boolean isRead() {
            return read;
        }

        public void setRead(boolean read) {
            this.read = read;
        }
    }
}
