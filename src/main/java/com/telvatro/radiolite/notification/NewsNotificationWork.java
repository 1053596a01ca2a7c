package com.telvatro.radiolite.notification;

import android.content.Context;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.google.gson.Gson;

import payload.RemoteConfigPayload;

public class NewsNotificationWork extends Worker {

    public NewsNotificationWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Stores the raw JSON under "key_value", the key doWork reads back.
     */
    static Data buildInputData(String jsonData) {
        Data.Builder builder = new Data.Builder();
        builder.putString("key_value", jsonData);
        return builder.build();
    }

    @Override
    public ListenableWorker.Result doWork() {

        Data inputData = getInputData();
        String jsonData = inputData.getString("key_value");
        Gson gson = new Gson();
        // Gson returns null for a missing value and throws JsonSyntaxException on malformed JSON,
        // which ends the work before success() is returned.
        RemoteConfigPayload payload = gson.fromJson(jsonData, RemoteConfigPayload.class);

        return ListenableWorker.Result.success();
    }

}
