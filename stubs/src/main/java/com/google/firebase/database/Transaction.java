// Part of the Firebase Realtime Database stand-in: read-modify-write of one location.
package com.google.firebase.database;

/**
 * Result pairs a commit flag with the replacement data, and abort carries no data.
 */
public class Transaction {

    public static Result success(MutableData data) {
        return new Result(true, data);
    }

    public static Result abort() {
        return new Result(false, null);
    }

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final boolean success;
        final MutableData data;

        Result(boolean success, MutableData data) {
            this.success = success;
            this.data = data;
        }
    }
}
