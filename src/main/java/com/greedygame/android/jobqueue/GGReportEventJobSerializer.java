/*
 * Stores report-event jobs in the SQLite job queue as bytes. The job itself goes first by Java
 * serialization, then a count and that many key/value string pairs from its API parameters.
 * deserialize reads the same sequence in the same order and rebuilds the job's api through
 * GreedyAPI.apiEvent, so the two methods must change together.
 */
package com.greedygame.android.jobqueue;

import android.util.Pair;

import com.greedygame.android.jobs.ReportEventJob;
import com.greedygame.android.network.GreedyAPI;
import com.path.android.jobqueue.BaseJob;
import com.path.android.jobqueue.persistentQueue.sqlite.SqliteJobQueue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class GGReportEventJobSerializer implements SqliteJobQueue.JobSerializer {

    @Override
    public byte[] serialize(Object object) throws IOException {

        if (object == null) {
            return null;
        }

        ByteArrayOutputStream bos = null;
        try {
            bos = new ByteArrayOutputStream();
            ObjectOutput out = new ObjectOutputStream(bos);
            out.writeObject(object);
            // Because of this cast, only ReportEventJob instances can be stored here; any other
            // job type fails with ClassCastException.
            ReportEventJob job =(ReportEventJob) object;

            // The API parameters are written after the job as key/value pairs
            out.writeInt(job.api.value.size());
            for(int i=0;i<job.api.value.size();i++){
                out.writeObject(job.api.value.get(i).first);
                out.writeObject(job.api.value.get(i).second);
            }
            out.flush();
            return bos.toByteArray();
        } finally {
            if (bos != null) {
                bos.close();
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends BaseJob> T deserialize(byte[] bytes) throws IOException, ClassNotFoundException {
        if (bytes == null || bytes.length == 0) {
            return null;
        }

        ObjectInputStream in = null;
        List<Pair<String, String>> valueStored = new ArrayList<Pair<String, String>>();
        ReportEventJob job ;
        try {
            in = new ObjectInputStream(new ByteArrayInputStream(bytes));
            job = (ReportEventJob)in.readObject();

            // Pairs are read back as they were written. Example: a count of 2 followed by (event,
            // x) and (a, 1) gives event x and one stored pair, (a, 1).
            int size = in.readInt();

            String event = null;
            for(int i=0;i<size;i++){
               String key = (String)in.readObject();
               String value= (String)in.readObject();
               // The event key is taken out of the list and passed on its own; if no event key was
               // stored, apiEvent receives null.
               if(key.equals("event")){
                   event = value;
               }else{
                   Pair<String,String> pair = new Pair<String, String>(key, value);
                   valueStored.add(pair);
               }
            }

            job.api = GreedyAPI.apiEvent(event,valueStored);

            return (T)job;
        } finally {
            if (in != null) {
                in.close();
            }
        }
    }
}
