package unnamed;

import android.os.AsyncTask;

import com.welvanix.android.chart57app.main1_activity;

public final class DelayTask extends AsyncTask {

    //===============================================================================================
    private double      secondsToWait = 0;      //  max wait in seconds
    private long        start = 0;              //  start time in nanoseconds
    public enum Mode {

        NONE(0),                //  no signal
        TIMERPICKPOINT(1),      //  signal when pick point ends
        TIMERXXXX(2);

        public int code;        //  numeric code

        Mode(int s) {
            code = s; }
    }
    private int mode = Mode.NONE.code;


    //===============================================================================================
    public DelayTask(int signame) {
        secondsToWait = 1;
        mode = signame; }

    //===============================================================================================
    @Override
    protected Object doInBackground(Object[] params) {

        // Polls until the wait passes; only TIMERPICKPOINT sets a signal, other modes run until
        // the 60 second guard or cancellation.
        while(mode != Mode.NONE.code) {

            //  Get the elapsed time in seconds
            double elapseSeconds = ((System.nanoTime() - start ) / 1000000000.0);

            //  Exit if delay timer has expired
            if(elapseSeconds > secondsToWait) {

                //  Send signals when delay timer expires
                if(mode == Mode.TIMERPICKPOINT.code) {
                    AppState.pickPointDone = true;
                    break; } }

            //  This time out should never happen
            //  If it does, exit in error
            if(elapseSeconds > 60) {
                break; }

            if(isCancelled())
                break; }

        return -1; }

    //===============================================================================================
    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        //  Turn the consumer signal off, if in use
        if(mode == Mode.TIMERPICKPOINT.code)
            AppState.pickPointDone = false;
        start = System.nanoTime(); }

    //===============================================================================================
    @Override
    protected void onCancelled() { }

    //===============================================================================================
    @Override
    protected void onPostExecute(Object result) {

        //  Wake up process waiters
        if(mode == Mode.TIMERPICKPOINT.code)
            main1_activity.signalWaiters(); }
}
