/*
 * Counts ticks at a fixed interval using an AsyncTask. The background loop sleeps for interval
 * milliseconds and publishes progress, and each progress update on the UI thread increments ticks
 * and calls the listener's onTick. The loop runs until setStopped(true) is called, and onDone runs
 * after it ends.
 */
package unnamed;

import android.os.AsyncTask;

public class TickTask extends  AsyncTask<Void, Void, Void> {
    private TickListener listener=null;
    private int ticks=0;
    private int interval=1000;
    /**
     * Guarded by this object's lock, because the caller's thread sets it and the background loop
     * reads it.
     */
    private Boolean stopped=false;

    public TickTask(int interval, TickListener listener){
        this.interval=interval;
        this.listener=listener;
    }

    protected  Void loop(Void ...ds){
        System.out.println("time machine<"+this+"> is begin. ");
        while(!isStopped()){
            try {
                Thread.sleep(interval);
                this.publishProgress((Void[]) null);
            } catch (InterruptedException e) {
                AppHelper.logException(e);
            }
        }
        return null;
    }

    public void setStopped(Boolean v){
        synchronized (this){
            stopped=v;
        }
    }

    protected  void onDone(Void result){
        System.out.println("time machine<"+this+"> is done. ");
    }

    public boolean isStopped(){
        synchronized (this){
            return this.stopped;
        }
    }

    protected  void tick(Void ...ds){
        // ticks starts at 0, so the first call reports 1.
        this.ticks++;
        if(listener!=null) listener.onTick(this.ticks);
    }

    @Override
    protected  Void doInBackground(Void ...ds){
        return this.loop(ds);
    }

    @Override
    protected void onPostExecute(Void result) {
        this.onDone(result);
    }

    @Override
    protected void onProgressUpdate(Void ...ds) {
        this.tick(ds);
    }
}
