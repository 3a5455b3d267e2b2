/*
 * Feeds JobListManager a JSON job list and checks how it parses the list and hands the jobs out.
 * parseJobList returns how many entries it accepted. nextJob walks the entries by their order
 * field, not their array position. Each InfoJob carries the main job set beforehand, its own
 * fields, and its appended jobs sorted by order. After the last job, nextJob yields a COMPLETE
 * marker, while an empty list yields null. A separate test builds command objects for appended
 * token-saving jobs with null as the third argument.
 */
package com.dalleria.touchen.onepass.sdk.job;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.dalleria.touchen.onepass.sdk.common.JobCommandBuilder;
import com.dalleria.touchen.onepass.sdk.structs.InfoJob;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The job list a transaction's bizReqCheck answer carries, as the launcher walks it. */
@RunWith(RobolectricTestRunner.class)
public class JobListManagerTest {

    @Test
    public void jobsRunInTheirOrderWithTheirAppendJobsThenComplete() throws Exception {
        JobListManager jobs = new JobListManager();
        // The main job is set before parsing, and every job nextJob returns carries it, as the
        // check on auth.getMainJob shows.
        jobs.setMainJob("3");
        // The entries are deliberately out of order: p7Sign has order 2 and comes first in the
        // array, so nextJob must follow order 1 then 2. The appended jobs, given as order 2 then
        // 1, come back as p7Sign first.
        int count = jobs.parseJobList(new JSONArray("[" +
                "{\"job\":\"p7Sign\",\"order\":2,\"transaction\":\"dGV4dA\",\"transType\":\"pdf\",\"signReqDt\":\"20261217\"}," +
                "{\"job\":\"Auth\",\"order\":1,\"fidoClientType\":\"local\",\"transactionList\":[\"YQ\",\"Yg\"]," +
                " \"appendJobLists\":[{\"job\":\"tokenSelect\",\"order\":2},{\"job\":\"p7Sign\",\"order\":1,\"transaction\":\"dGV4dA\"}]}]"));
        assertEquals(2, count);
        // getCurrentJob stays null until nextJob has been called once, and afterwards it is the
        // job last returned.
        assertNull("no job before the first nextJob", jobs.getCurrentJob());

        InfoJob auth = jobs.nextJob();
        assertEquals("Auth", auth.getJob());
        assertEquals("3", auth.getMainJob());
        assertEquals("local", auth.getFidoClientType());
        assertArrayEquals(new String[]{"YQ", "Yg"}, auth.getTransactionList());
        assertEquals("p7Sign", auth.getAppendJobList()[0].getJob());
        assertEquals("dGV4dA", auth.getAppendJobList()[0].getTransaction());
        assertEquals("tokenSelect", auth.getAppendJobList()[1].getJob());
        assertEquals(auth, jobs.getCurrentJob());

        InfoJob sign = jobs.nextJob();
        assertEquals("p7Sign", sign.getJob());
        assertEquals("pdf", sign.getTransType());
        // signReqDt comes back as the string's bytes, not as text.
        assertArrayEquals("20261217".getBytes(), sign.getSignReqDt());

        // A third call, past both jobs, returns a job named COMPLETE rather than null. Null is
        // only returned for an empty list.
        assertEquals(JobListManager.COMPLETE, jobs.nextJob().getJob());
    }

    @Test
    public void tokenSaveJobsWithoutSecureChannelStillGiveTheirCommands() throws Exception {
        InfoJob job = new InfoJob();
        job.setAppendJobList(new JSONArray("[{\"job\":\"tokenSave\"},{\"job\":\"bioTokenSave\"}]"));
        // setAppendJobList parses the raw array into InfoJobs. Each entry carries only a job name,
        // and the builder is still expected to return an object for both.
        assertNotNull(JobCommandBuilder.buildJobObject(job.getAppendJobList()[0], RuntimeEnvironment.getApplication(), null));
        assertNotNull(JobCommandBuilder.buildJobObject(job.getAppendJobList()[1], RuntimeEnvironment.getApplication(), null));
    }

    @Test
    public void anEmptyListHasNoJobAndABrokenOneCountsNone() throws Exception {
        JobListManager jobs = new JobListManager();
        assertEquals(0, jobs.parseJobList(new JSONArray()));
        assertNull(jobs.nextJob());
        // An entry with an order but no job name is not counted, so the count for this list is 0.
        assertEquals(0, jobs.parseJobList(new JSONArray("[{\"order\":1}]")));
    }
}
