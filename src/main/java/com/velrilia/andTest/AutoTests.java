/*
 * Runs a timed series of device stress tests (integer and floating-point loops on each reported
 * core, a memory fill-and-compare, a storage write-and-read-back and a battery check) and
 * publishes the results into ScrollingActivityStart's static testStatuses, testCounts and
 * testLabels at indices 12 to 16. onCreate only builds the screen; each onResume resets the
 * fields, picks the storage location, duration and free-space threshold, then starts a main-thread
 * Handler loop, a tip thread, a storage sampling thread and one StressTestWorker per core. These
 * share plain fields: worker 0 advances testStates[0] through 0, 1, 2, 3, 4 and 6, the Handler
 * renders each state, and clearing running stops every loop.
 */
package com.velrilia.andTest;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.velrilia.andInfo.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * All test state lives in instance fields that the main-thread Handler, the worker threads and the
 * helper threads read and write directly. The running flag is the single stop signal: onPause,
 * onBackPressed, skipTests and the finish methods clear it, and every loop re-checks it.
 */
public class AutoTests extends AppCompatActivity {
   
   // Application context
   private Context appContext;
   // Context used when loading tips
   private Context tipContext;
   
   /**
    * Set to this in onCreate so the worker and Handler code can pass an Activity to DeviceInfo
    * helpers such as getBatteryStatus and isLowRamDevice.
    */
   Activity activity;
   
   /**
    * Found in onCreate and only changed from the Handler runnable on the main thread, never from
    * the workers.
    */
   TextView headingView, resultsView, summaryView;
   // imageView - shows image of test (CPU, battery, memory, storage)
   ImageView imageView;
   ProgressBar progressBar;
   
   // Variables used for testing
   long pattern = 0x55555555L; // Alternating pattern of 0101 repeated - test pattern when testing memory
   /**
    * Overwritten in onResume for the selected mode. Stage ends are multiples of it measured from
    * the run's start: integer until 1x, floating point until 2x, memory until 2.5x, and storage
    * time limits build on 2.5x. With 60: integer 0 to 60 s, floating point to 120 s, memory to 150
    * s.
    */
   int durationSeconds = 60; // Duration of each test in seconds
   /**
    * Recomputed in onResume as a fraction of the currently available space, then raised to a
    * floor; the storage stage stops once a sampled available value drops below it.
    */
   float threshold = 1.0f; // minimum amount of free storage (GB) to leave during the storage test
   
   // Time variables
   int elapsedSeconds = 0; // elapsed time in seconds
   
   // Variables used to keep track of tests
   int cpuCount = 1;
   /**
    * Stage number per worker index. Only testStates[0] drives the display and the finish: 0
    * integer, 1 floating point, 2 memory, 3 storage, 4 battery, 6 finished. Workers other than 0
    * go from 1 straight to 6.
    */
   int[] testStates = new int[32];
   /**
    * The -99999 starting values never match a real state, so the first Handler tick always redraws
    * the summary, heading and image.
    */
   int previousState = -99999, currentState = -1, lastShownState = -99999;
   /**
    * Per-core flags indexed by worker number; an error flag ends that core's loop early, while a
    * done flag is set only when the loop ran to its time limit with running still true and no
    * error.
    */
   boolean[] integerErrors = new boolean[32];
   boolean[] integerDone = new boolean[32];
   boolean[] floatErrors = new boolean[32];
   boolean[] floatDone = new boolean[32];
   boolean memoryError = false;
   boolean memoryDone = false;
   boolean storageError = false;
   boolean storageDone = false;
   boolean storageStopped = false;
   boolean batteryDone = false;
   boolean batteryFailed = false;
   boolean batteryUnsupported = false;
   boolean[] finished = new boolean[32];
   /**
    * Raised at the start of each worker's run and lowered at its end; skipTests polls it to give
    * the workers up to about 400 ms to notice that running went false.
    */
   int runningWorkers = 0; // Number of workers that have started but not finished yet    
   /**
    * Total bytes held by both memory-test arrays, that is twice memoryWorkingLength, shown in MB
    * in the detailed memory view.
    */
   long memorySize = 0;
   boolean useInternalStorage = true; // true: read/write test files to internal storage; false: read/write to external storage
   /**
    * Cleared by worker 0 just before it writes storage test files and set back to true only if
    * every written file was deleted. While false, onPause and the finish and skip paths start a
    * FileCleanupTask over 8000 file numbers.
    */
   boolean noTempFiles = true; // true: no (extra) files remaining on storage as a result of testing   
   // Counters
   long[] cpuIntegerOps = new long[32]; // Number of integer operations completed 
   long[] cpuFloatOps = new long[32]; // Number of operations completed 
   long memoryWritten = 0; // Number of bytes written to memory
   long memoryVerified = 0; // Number of bytes matched after writing to and reading from memory
   long storageWritten = 0; // Number of bytes written to storage  
   long storageVerified = 0; // Number of bytes matched after writing to and reading from storage
   /**
    * Incremented once per Handler tick during stages 0 to 3 and once at the start of the battery
    * stage, then published as testCounts[16].
    */
   long checkCount = 0; // Number of battery status checks during tests

   // true while the tests are running
   boolean running = false;
   
   // Testing progress metrics
   int progress = 0, lastProgress = -99999;
   // Values used to calculate testing progress for storage test
   float startAvailable = 0.0f;
   
   /**
    * deletingFiles freezes the storage progress calculation and replaces the available-space line
    * with a deleting message. storageInsufficient is decided in onResume and makes worker 0 record
    * a storage error without writing any file.
    */
   boolean deletingFiles = false, storageInsufficient = false;
   
   // storage samples; index 0: total storage (gb), index 1: available storage (gb)
   double[] storageSamples = {0, 0}, lastSamples = {0, 0};
   
   // time
   long startTime = 0, elapsedMillis = 0; // Time used to calculate the elapsed time in milliseconds and seconds
   
   /**
    * Counts tips requested by TipUpdater; every count divisible by 5, including 0, asks
    * DeviceInfo.getTip for a long tip, the others for a short one.
    */
   int tipCounter = 0;
   String tipText = "";
   /**
    * tipReady and sampleReady are one-slot handshakes: the producer thread fills tipText or
    * storageSamples and sets the flag, the Handler consumes and clears it, and the producer waits
    * while it is still set.
    */
   boolean tipReady = false, tipRunning = true, sampleReady = false;
   /**
    * Taken from IndividualTests.isLaunchedFromTests in onCreate; when true the run ends with
    * finish() instead of opening ScrollingActivityResults, and the skip button is labelled as a
    * back button.
    */
   boolean returnToCaller = false;
   /**
    * firstCheck makes the Handler read the battery state only once per run into startedOnBattery;
    * restartTests is set when a run that began on external power sees DeviceInfo.onBattery become
    * true, forcing the summary line to be rebuilt.
    */
   boolean startedOnBattery = true, firstCheck = true, restartTests = false;
   /**
    * Set in onCreate for displays narrower than 400 or no taller than 800 pixels; the detailed
    * storage view then drops the test pattern line and a blank line.
    */
   boolean smallScreen = false;
   
   /**
    * Checked and set by FileCleanupTask.run so that a second cleanup started while one is deleting
    * returns at once.
    */
   boolean cleanupRunning = false;
     
   /**
    * Internal mode opens a bare name in the app's private files directory; external mode expects
    * the absolute path built by getTestFileName. Any exception yields null, and the storage loop's
    * write on a null stream then throws a NullPointerException that its generic catch records as a
    * file access error.
    */
   private FileOutputStream openWriteStream(String fileName) {
      FileOutputStream fos = null;
      try{
         if (useInternalStorage){
             fos = appContext.openFileOutput(fileName, Context.MODE_PRIVATE);
         }
         else{
            fos = new FileOutputStream(fileName);
         }
      }
      catch (Exception e){
      }
      return fos;
   }
   
   /**
    * Opens the read side of a test file the same way as openWriteStream; a missing file is
    * swallowed here and returns null, so the read loop reaches the generic access-error catch
    * rather than the FileNotFoundException branch.
    */
   private FileInputStream openReadStream(String fileName) {
      FileInputStream fis = null;
      try{
         if (useInternalStorage){
             fis = appContext.openFileInput(fileName);
         }
         else{
            fis = new FileInputStream(fileName);
         }
      }
      catch (Exception e){
      }
      return fis;
   }
   
   // Creates a directory (used when testing external storage)
   private boolean createTempDir() {
      // Only external mode creates the andTestTemporary folder under the app's external files
      // directory. mkdirs returns false when the folder already exists, and worker 0 ignores the
      // result either way.
      boolean dirCreated = false;
      try{
         if (!useInternalStorage){           
            dirCreated = new File(getExternalFilesDir(null), "/andTestTemporary").mkdirs();
         }
      }
      catch (Exception e){
      }
      return dirCreated;
   }
   
   // Starts an asynchronous task that removes any leftover test files from testing (used when testing storage)
   private void startCleanup(int totalTestFiles) {
      // Deletion runs on its own thread so the main thread is not blocked by up to thousands of
      // file deletes; overlapping requests are dropped by the cleanupRunning guard inside
      // FileCleanupTask.
      FileCleanupTask mFileCleanupTask = new FileCleanupTask(totalTestFiles);    
      Thread thread = new Thread(mFileCleanupTask);      
      thread.start();
   }
   
   // Returns the name of a test file based on the test file number (used when testing storage)
   private String getTestFileName(int fileNumber){
      // Numbers start at 1, matching the counter in the storage loop and the range deleteTestFiles
      // walks. Internal mode returns a bare name such as andTest_tdf_3; external mode returns the
      // full path under andTestTemporary, or an empty string if building it throws.
      String fileName = "";      
      if (useInternalStorage){
         fileName = "andTest_tdf_" + fileNumber;
      }
      else{       
         try{
            fileName = getExternalFilesDir(null).getAbsolutePath() + "/andTestTemporary/" + "andTest_tdf_" + fileNumber;
         }
         catch (Exception e){
         }
      }
      return fileName;
   }
   
   // Delete test files based on the test file number (used when testing storage)
   private int deleteTestFiles(int totalTestFiles) {
      // Walks file numbers 1 to totalTestFiles and returns how many deletions succeeded. Only a
      // request for exactly 8000 gives up early: each failed delete after number 100 adds one try,
      // and 100 tries end the walk. Example with 50 files present: 1 to 50 are deleted, 51 to 100
      // fail without counting, 101 to 200 fail and count, so the loop stops at 201 instead of
      // 8000.
      int deleteFileTries = 0, deletedFileCount = 0, i = 1;   
      try {      
         while ((i <= totalTestFiles) && (deleteFileTries < 100)) {
            boolean deleted = false;
            if (useInternalStorage) {
               String tempFileName = getTestFileName(i);
               // With no application context there is nothing to delete through; the file is
               // treated as deleted for the try counter but not added to the returned count.
               if (appContext == null){
                  deleted = true;            
               }
               else{
                  deleted = appContext.deleteFile(tempFileName);
                  if (deleted){ // successful delete
                     deletedFileCount++;
                  }
               }
            } else {
               String tempFileName = "/andTestTemporary/" + "andTest_tdf_" + i;
               File tempFile = new File(getExternalFilesDir(null), tempFileName);
               deleted = tempFile.delete();
               if (deleted){ // successful delete
                  deletedFileCount++;
               }
            }

            if ((totalTestFiles == 8000) && (i > 100)) {
               if (!deleted) {
                  deleteFileTries++;
               }
            }
            i++;
         }
         // In external mode the folder itself is removed afterwards; File.delete only removes an
         // empty directory, so it stays if any test file survived.
         if (!useInternalStorage) {
            File dirToDelete = new File(getExternalFilesDir(null), "/andTestTemporary");
            dirToDelete.delete();
         }
      } catch (Exception e1) {
         return 0;
      }
      return deletedFileCount;
   }
   
   // Check to see if operations were completed successfully
   private boolean ensureOperations(int testNumber) {
      // Used only after a stage reports done: a zero operation count still turns the result into
      // status 2 and writes the no-operations label for that test.
      boolean testFinished = true;
      if (ScrollingActivityStart.testCounts[testNumber] == 0) {
         testFinished = false;
         ScrollingActivityStart.testLabels[testNumber] = getString(R.string.no_operations);
      }
      return testFinished;
   }
   
   // Returns true if a CPU test failed for an integer operation in a multiprocessor environment
   // Used while tests are running to check current status
   private boolean hasIntegerError(){
      // True when any core up to cpuCount flagged an error; the flag is carried through the rest
      // of the loop once found.
      boolean errorFound = false;
      for (int cpuNum = 0; cpuNum < cpuCount; cpuNum++) {
         if ((errorFound) || (integerErrors[cpuNum])) {
            errorFound = true;
         }
      }
      return errorFound;
   }
   
   // Returns true if a CPU test failed for a floating point operation in a multiprocessor environment
   // Used while tests are running to check current status
   private boolean hasFloatError(){
      boolean errorFound = false;
      for (int cpuNum = 0; cpuNum < cpuCount; cpuNum++) {
         if ((errorFound) || (floatErrors[cpuNum])) {
            errorFound = true;
         }
      }
      return errorFound;
   }
   
   // Cycles the memory test pattern: 0101..., 1010..., all zeros, all ones
   private long cycleTestPattern() {
      // Steps the memory pattern through four values in a fixed cycle; any other value is returned
      // unchanged. Worker 0 calls it after each fill-copy-compare pass and stores the result back
      // in pattern, so describePattern always names the pattern used in the next pass.
      if (pattern == 1431655765L) {
         pattern = -1431655766L;
      } else if (pattern == -1431655766L) {
         pattern = 0L;
      } else if (pattern == 0L) {
         pattern = -1L;
      } else if (pattern == -1L) {
         pattern = 1431655765L;
      }
      return pattern;
   }
   
   // Update the important result metrics for use outside the AutoTests activity
   private void publishCounters(){
      // Update values for operations
      ScrollingActivityStart.testCounts[12] = 0;
      // Indices 12 to 16 hold integer, floating-point, memory, storage and battery results. The
      // CPU totals are zeroed first so repeated calls do not add the per-core counts twice; memory
      // and storage publish written plus verified bytes, not one of them.
      ScrollingActivityStart.testCounts[13] = 0;
      for (int cpuCounter = 0; cpuCounter < cpuCount; cpuCounter++) {
         ScrollingActivityStart.testCounts[12]
               += cpuIntegerOps[cpuCounter];
         ScrollingActivityStart.testCounts[13]
               += cpuFloatOps[cpuCounter];
      }
      ScrollingActivityStart.testCounts[14]
            = memoryWritten + memoryVerified;
      ScrollingActivityStart.testCounts[15]
            = storageWritten + storageVerified;
      ScrollingActivityStart.testCounts[16]
            = checkCount;
   }
   
   // Update CPU integer test result
   private void publishCpuIntegerResult(){ 
      boolean done = integerDone[0];
      for (int i = 1; i < cpuCount; i++){
         done = done && integerDone[i];
      }
      if (done && ensureOperations(12)) {
         ScrollingActivityStart.testStatuses[12] = 1;
      } else {
         ScrollingActivityStart.testStatuses[12] = 2;
      }
   }
   
   // Update CPU float test result
   private void publishCpuFloatResult(){    
      // Same rule as publishCpuIntegerResult applied to the floating-point flags and status index
      // 13.
      boolean done = floatDone[0];
      for (int i = 1; i < cpuCount; i++){
         done = done && floatDone[i];
      }
      if (done && ensureOperations(13)) {
         ScrollingActivityStart.testStatuses[13] = 1;
      } else {
         ScrollingActivityStart.testStatuses[13] = 2;         
      }
   }
   
   // Update Memory test result
   private void publishMemoryResult(){    
      // Status 14 is 1 only when the memory stage completed and counted bytes; an error, a stop or
      // zero bytes gives 2.
      if (memoryDone && ensureOperations(14)) {
        ScrollingActivityStart.testStatuses[14] = 1; 
      } else {
        ScrollingActivityStart.testStatuses[14] = 2;
      }
   }
   
   // Update Storage result
   private void publishStorageResult(){
      // Status 15 follows the same rule for the storage stage; storageDone is never set when
      // storage was insufficient, so that case always publishes 2.
      if (storageDone && ensureOperations(15)) {
        ScrollingActivityStart.testStatuses[15] = 1; 
      } else {
        ScrollingActivityStart.testStatuses[15] = 2;
      }
   }
   
   // Update Battery test result
   private void publishBatteryResult(){ 
      
      // A battery the worker judged unsupported (bad health, high peak temperature or high
      // discharge) publishes 2; otherwise a status of 3, set when discharge could not be measured
      // on external power or when the run was skipped, is kept, and anything else becomes 1.
      if (batteryUnsupported){
         ScrollingActivityStart.testStatuses[16] = 2; 
      }
      else{
         if (ScrollingActivityStart.testStatuses[16] != 3){
            ScrollingActivityStart.testStatuses[16] = 1; 
         }
      } 
   }
   
   // Is a particular stress test finished?
   private boolean isStageDone(int testNumber) {
      // Stages 0 and 1 are finished only when every core has either an error or a done flag; one
      // core still running keeps the result false for the rest of the loop. Stages 2, 3 and 5 read
      // their single flags, and any other number counts as finished.
      boolean stageFinished = true;
      if (testNumber == 0) {
         
         stageFinished = true;
         
         for (int i = 0; i < cpuCount; i++){
            if ((stageFinished) && ((integerErrors[i]) || (integerDone[i]))){
               stageFinished = true;
            } 
            else {
               stageFinished = false;
            }                  
         }

      } else if (testNumber == 1) {
                 
         stageFinished = true;
         
         for (int i = 0; i < cpuCount; i++){
            if ((stageFinished) && ((floatErrors[i]) || (floatDone[i]))){
               stageFinished = true;
            } 
            else {
               stageFinished = false;
            }                                 
         }
         
      } else if (testNumber == 2) {
         stageFinished = memoryError || memoryDone;
      } else if (testNumber == 3) {
         stageFinished = storageError || storageDone;    
      } else if (testNumber == 5) {
         stageFinished = batteryFailed || batteryDone;
      }
      return stageFinished;
   }
   
   // Builds the start message shown while the first tests are running
   String buildStartMessage(int userSelection, boolean startedOnBattery, boolean onBatteryNow){
      String startMessage = "";     
      String timeMessage = "";
      if (userSelection == 0){
         timeMessage = " " + getString(R.string.auto_a_short_period);
      } else if (userSelection == 2){
         timeMessage = " " + getString(R.string.auto_about_40_minutes);
      } else {
         timeMessage = " " + getString(R.string.auto_about_5_minutes);
      }
      
      if (!startedOnBattery) {
         if (onBatteryNow){
            startMessage = getString(R.string.auto_automated_testing_start_message) + timeMessage + ".";
         }
         else{
            startMessage = getString(R.string.auto_automated_testing_start_message) + timeMessage + ". " 
                        + getString(R.string.run_on_battery_to_test);
         }
      } else {
         startMessage = getString(R.string.auto_automated_testing_start_message) + timeMessage + ". " 
                        + getString(R.string.auto_battery_levels_will_be_checked);
      } 
      return startMessage;
   }
   
   // Pattern description
   private String describePattern(long pattern){
      // Returns an empty string for any value other than the four cycled patterns, so the detailed
      // memory view shows a blank pattern name in that case.
      String st = "";

      if (pattern == 0x55555555L) {
         st = getString(R.string.auto_test_pattern_zeros_and_ones);
      } else if (pattern == -1431655766L) {
         st = getString(R.string.auto_test_pattern_ones_and_zeros);
      } else if (pattern == 0) {
         st = getString(R.string.auto_test_pattern_zeros);
      } else if (pattern == -1L) {
         st = getString(R.string.auto_test_pattern_ones);
      }               
      return st;
   }
   
   // Shows a test row and sets its image to a tick
   private void markPassed(int testContainer, int testImage){         
      // Makes a hidden result row visible with a tick; missing views or other exceptions are
      // ignored so a layout without the row does not stop the Handler loop.
      try {
         LinearLayout ll = findViewById(testContainer);
         ImageView iv = findViewById(testImage);
         ll.setVisibility(LinearLayout.VISIBLE);
         iv.setImageResource(R.drawable.ic_tick);

      } catch (Exception e) {
      }
   }
   
   // Shows a test row and sets its image to a cross
   private void markFailed(int testContainer, int testImage){     
      // Counterpart of markPassed that shows the row with a cross image.
      try {   
         LinearLayout ll = findViewById(testContainer);
         ImageView iv = findViewById(testImage);
         ll.setVisibility(LinearLayout.VISIBLE);
         iv.setImageResource(R.drawable.ic_cross);

      } catch (Exception e) {
      }
   }
   
   // Shows the result message for a stage in the stress test
   private void showStageResult(int testNumber){     
      // Called by the Handler only for stages isStageDone reports finished. CPU rows are marked
      // passed whenever no core flagged an error, while memory and storage rows change only when
      // their error or done flag is set, so a stopped stage leaves its row hidden.
      try {
         if (testNumber == 0) {
            boolean error = hasIntegerError();
            if (error){             
               markFailed(R.id.auto_cpu_integer, R.id.auto_cpu_integer_image);              
            }
            else{             
               markPassed(R.id.auto_cpu_integer, R.id.auto_cpu_integer_image);                    
            }            

         } else if (testNumber == 1) {
            boolean error = hasFloatError();  
            if (error){             
               markFailed(R.id.auto_cpu_floating_point, R.id.auto_cpu_floating_point_image);                          
            }
            else{                            
               markPassed(R.id.auto_cpu_floating_point, R.id.auto_cpu_floating_point_image);               
            }
         } else if (testNumber == 2) {           
            if (memoryError) { 
               markFailed(R.id.auto_memory, R.id.auto_memory_image);                           
            }   
            else 
            if (memoryDone){  
               markPassed(R.id.auto_memory, R.id.auto_memory_image);                           
            }
         } else if (testNumber == 3) {            
            if (storageError) {              
               markFailed(R.id.auto_storage, R.id.auto_storage_image);          
            }
            else 
            if (storageDone){              
               markPassed(R.id.auto_storage, R.id.auto_storage_image);               
            }           
         } else if (testNumber == 5) {
            
         } 
      } catch (Exception e) {
      }
   }
   
   // Hides a row of results
   private void hideRow(int rowContainer){
      // onResume hides all four result rows before each run so marks from an earlier run do not
      // remain on screen.
      try {
         LinearLayout ll = findViewById(rowContainer);                
         ll.setVisibility(LinearLayout.GONE);
      } catch (Exception e) {
      }
   }
   
   // Formats a value representing number of operations
   public String formatOps(long value) { 
      // Values below one million are printed whole; larger ones get one decimal and a unit string.
      // Example: 2,500,000 becomes 2.5 with the million unit, and 3,200,000,000 becomes 3.2 with
      // the billion unit. String.format uses the default locale, so the decimal separator follows
      // it.
      String result = "";            
      if (value < 1000000L) { // Less than one million
         result = String.format("%d", value);
      } else if (value < 1000000000L) { // Less than one billion
         result = String.format("%.1f %s", value / 1000000.0d, getString(R.string.unit_million));         
      } else {
         result = String.format("%.1f %s", value / 1000000000.0d, getString(R.string.unit_billion));  
      }
      return result;
   }
   
   // checks to see if the tests are still running while waiting for some length of time (in milliseconds)
   void waitWhileRunning(int delay){ 
      while ((running) && (delay > 0)){
         SystemClock.sleep(100);
         delay = delay - 100;
      } 
   }
   
   // sets all test state variables to initial values when the tests have not started running
   void resetState(){
      // Called at the start of every onResume so each return to the screen begins a fresh run. The
      // battery baseline fields in DeviceInfo are reset to -99999, which the rest of the code
      // treats as no reading, only for the three app variants tested below.
      running = false;   
      firstCheck = true;
      startedOnBattery = true;
      restartTests = false;
      DeviceInfo.batteryTemperature = -99999;
      ScrollingActivityStart.testStatuses[16] = 0;
      for (int i = 0; i < 32; i++){
         testStates[i] = 0;
         integerErrors[i] = false;
         integerDone[i] = false;
         floatErrors[i] = false;
         floatDone[i] = false;
         finished[i] = false;
         cpuIntegerOps[i] = 0;
         cpuFloatOps[i] = 0;
      }
      memoryError = false;
      memoryDone = false;
      storageError = false;
      storageDone = false;
      storageStopped = false;
      batteryDone = false;
      batteryFailed = false;
      batteryUnsupported = false;
      memoryWritten = 0;
      memoryVerified = 0;
      storageWritten = 0;
      storageVerified = 0;   
      deletingFiles = false;
      storageInsufficient = false;
      runningWorkers = 0;
      useInternalStorage = true;
      
      ScrollingActivityStart.testLabels[12] = "";
      ScrollingActivityStart.testLabels[13] = "";
      ScrollingActivityStart.testLabels[14] = "";
      ScrollingActivityStart.testLabels[15] = "";
      ScrollingActivityStart.testLabels[16] = "";
      
      elapsedSeconds = 0;
      startTime = System.currentTimeMillis();   
      elapsedMillis = 0;
      
      if ((ScrollingActivityStart.isStressTest()) || (ScrollingActivityStart.isAtestPro()) 
            || (ScrollingActivityStart.isAndTest())){
         DeviceInfo.startBatteryLevel = -99999;
         DeviceInfo.lastBatteryLevel = -99999;
         DeviceInfo.startBatteryTemperature = -99999;
         DeviceInfo.peakBatteryTemperature = -99999;
         DeviceInfo.batteryHealth = -99999;
      } 
   }
   
   /**
    * Clears running first so the worker, tip and sampling threads leave their loops, starts a
    * cleanup if test files may remain, publishes counts and every stage status, then either
    * returns to the caller or opens the results screen.
    */
   public void finishAndShowResults() {
      running = false;
      if (!noTempFiles){
         startCleanup(8000);
      }
      publishCounters();
      publishCpuIntegerResult();
      publishCpuFloatResult();
      publishMemoryResult(); 
      publishStorageResult();
      publishBatteryResult();
      if (returnToCaller){
         this.finish();
      }
      else{
         startActivity(new Intent(AutoTests.this, ScrollingActivityResults.class)); 
      }
   }
   
   // Finish tests
   public void finishAndShowErrors() {
      // Performs the same steps as finishAndShowResults; the per-stage statuses still come from
      // the error and done flags, not from which of the two is called.
      running = false;
      if (!noTempFiles){
         startCleanup(8000);
      }
      publishCounters();
      publishCpuIntegerResult();
      publishCpuFloatResult();
      publishMemoryResult(); 
      publishStorageResult();
      publishBatteryResult();
      if (returnToCaller){
         this.finish();
         
      }
      else{
         startActivity(new Intent(AutoTests.this, ScrollingActivityResults.class)); 
      }
   }
   
   // Skip tests
   public void skipTests() {
      // Runs on the main thread from the skip button or the Handler, so its sleeps pause the
      // screen for 100 to 400 ms while workers notice the stop.
      running = false;     
      // Allow other threads to finish up
      SystemClock.sleep(100);
      if (runningWorkers > 0){   
         SystemClock.sleep(100);
      }
      if (runningWorkers > 0){        
         SystemClock.sleep(100);         
      }
      
      if (runningWorkers > 0){
         SystemClock.sleep(100);         
      }
         
      // Asynchronously clean up any files in Storage that are leftover
      if (!noTempFiles){ 
         startCleanup(8000);
      }
      publishCounters();
      // Stages completed before the current testStates[0] are published from their flags, and the
      // current and later stages are marked 3. Example: skipping during memory (state 2) publishes
      // integer and floating point, and sets memory and storage to 3. State 6 falls into the first
      // branch.
      if (testStates[0] >= 4){  // Battery check was running
         publishCpuIntegerResult();
         publishCpuFloatResult();
         publishMemoryResult();
         publishStorageResult();
      }
      else
      if (testStates[0] == 3){  // Storage test was running   
         publishCpuIntegerResult();
         publishCpuFloatResult();
         publishMemoryResult();
         ScrollingActivityStart.testStatuses[15] = 3;  
      }                  
      else
      if (testStates[0] == 2){  // Memory test was running
         publishCpuIntegerResult();
         publishCpuFloatResult();             
         ScrollingActivityStart.testStatuses[14] = 3;
         ScrollingActivityStart.testStatuses[15] = 3;              
      }
      else 
      if (testStates[0] == 1){  // Floating point test was running            
         publishCpuIntegerResult();
         ScrollingActivityStart.testStatuses[13] = 3; 
         ScrollingActivityStart.testStatuses[14] = 3;
         ScrollingActivityStart.testStatuses[15] = 3;          
      }      
      else
      if (testStates[0] == 0){              
         ScrollingActivityStart.testStatuses[12] = 3;            
         ScrollingActivityStart.testStatuses[13] = 3; 
         ScrollingActivityStart.testStatuses[14] = 3;
         ScrollingActivityStart.testStatuses[15] = 3;          
      }
      
      // A battery status of 2, set by the Handler when low charge or heat forced the skip, is kept
      // so that reason survives; otherwise battery becomes 3.
      if (ScrollingActivityStart.testStatuses[16] != 2){      
         ScrollingActivityStart.testStatuses[16] = 3;
      }
      
      if (returnToCaller){
         this.finish();
      }
      else{
         startActivity(new Intent(AutoTests.this, ScrollingActivityResults.class)); 
      }
   }
   
   @Override
   public void onBackPressed() {
      // Unlike onPause, back navigation starts the 8000-file cleanup even when noTempFiles is
      // true; the cleanup guard and the early stop in deleteTestFiles keep that pass short when no
      // files exist.
      running = false;
      // Allow other threads to finish up
      SystemClock.sleep(100);
      startCleanup(8000);
      super.onBackPressed();
   }
        
   // Run once, when the activity is initially created
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // Only sets up views and listeners; no test starts here, because onResume begins each run.
      super.onCreate(savedInstanceState);
      
      setContentView(R.layout.activity_auto_tests);
      
      Toolbar toolbar = findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      
      // Set return to caller value
      returnToCaller = IndividualTests.isLaunchedFromTests(this);
      
      // Update application state
      ScrollingActivityStart.reportBuilder.updateTitle(this, R.string.title_auto_tests, !returnToCaller);        
      
      // The stage image is resized in raw layout units: 24 by 24 when the display is narrower than
      // 400, 48 by 48 when narrower than 750, otherwise the layout's own size.
      imageView = findViewById(R.id.imageCPU);      
      
      try{
         // Scale info and progress images
         Point size = new Point();
         getWindowManager().getDefaultDisplay().getSize(size);    
         
         if (size.x < 400){ 
            smallScreen = true;
            LinearLayout.LayoutParams infoImageLayoutParams 
                  = new LinearLayout.LayoutParams(24, 24);

            imageView.setLayoutParams(infoImageLayoutParams);               
         }
         else if (size.x < 750){
            LinearLayout.LayoutParams infoImageLayoutParams 
                  = new LinearLayout.LayoutParams(48, 48);

            imageView.setLayoutParams(infoImageLayoutParams);
         }
         
         if (size.y <= 800){
            smallScreen = true;
         }
      }
      catch (Exception e){ 
      }
      
      appContext = getApplicationContext();
      activity = this;     

      // In caller mode the button reads Back, but it still runs skipTests, so leaving early
      // publishes partial results and status 3 for unreached stages.
      Button button = findViewById(R.id.skipautotests);
      button.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) { //when the button is clicked        
            try {
               skipTests();
            } catch (Exception e1) {
            }
         
         }
      });
     
      summaryView = findViewById(R.id.test_results_summary);
      headingView = findViewById(R.id.test_heading);
      resultsView = findViewById(R.id.test_results);         
      summaryView.setTextColor(Color.WHITE);
      headingView.setTextColor(Color.WHITE);
      resultsView.setTextColor(Color.WHITE);
      
      // Compact displays get smaller text so the per-core and storage detail lines fit.
      if (DeviceInfo.isCompactDisplay(activity)){
         headingView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
         summaryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
         resultsView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
      }
      
      // Setup Progress Bar
      progressBar = findViewById(R.id.progressBar1);      
      progressBar.setMax(100);
      progressBar.setProgress(0);
      
      // Draw the progress bar with a colour filter
      progressBar.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);     
      progressBar.setVisibility(View.VISIBLE);      
      
      // Keep screen on while tests are running
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      
      // Dismiss the keyguard while tests are running
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
      
      // Only the label and icon change for caller mode; the click handler set above stays the
      // same.
      if (returnToCaller){
         // Show back button
         button.setText(R.string.back);
         button.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_button_back_arrow, 0);
      }
   }

   // Run when the application is destroyed (by the system)
   @Override
   public void onDestroy() {
      super.onDestroy();
   }

   // Run when the application process is pushed to the background
   @Override
   public void onPause() {
      // Leaving the screen stops the run. Since onResume calls resetState and starts new threads,
      // returning starts the whole sequence again rather than continuing.
      running = false;
      // Allow other threads to finish up
      SystemClock.sleep(100);
      if (!noTempFiles){
         startCleanup(8000);
      }
      super.onPause();
   }

   // Run when the application process becomes active
   @Override
   public void onResume() {
      super.onResume();  
      resetState();
      hideRow(R.id.auto_cpu_integer);
      hideRow(R.id.auto_cpu_floating_point);
      hideRow(R.id.auto_memory);
      hideRow(R.id.auto_storage);
      
      // Fixes how many StressTestWorker threads start and how many array slots the error, done and
      // count loops read; the arrays have 32 slots.
      cpuCount = DeviceInfo.getCoreCount();
      
      // Storage location is chosen before the threshold, because getStorageInfo returns the
      // figures of whichever location was picked; index 0 is total and index 1 available space in
      // GB.
      updateStorageChoice(appContext);   
      double[] storageGb = getStorageInfo(appContext);    
            
      // Set test duration and storage threshold for the selected test mode
      if (ScrollingActivityStart.initialItem == 0){
         // Mode 0 runs 20-second stages and keeps 80 percent of available space free, so the
         // storage stage writes at most a fifth of it.
         durationSeconds = 20;
         threshold = (float) (storageGb[1] * 0.8f);  
      }
      else
      if (ScrollingActivityStart.initialItem == 2){
         // Mode 2 runs 180-second stages and may fill storage down to 10 percent of what was
         // available.
         durationSeconds = 180;
         threshold = (float) (storageGb[1] * 0.10f);  
      }
      else
      if (ScrollingActivityStart.initialItem == 20){
         // Mode 20 runs 20-second stages and keeps 97 percent free, leaving only 3 percent of
         // available space to write.
         durationSeconds = 20;
         threshold = (float) (storageGb[1] * 0.97f);  
      }
      else{
         // Any other mode runs 60-second stages; release builds keep 20 percent of available space
         // free and debug builds 10 percent. Example: 10 GB available in a release build gives a
         // 2.0 GB threshold.
         durationSeconds = 60;
         threshold = (float) (storageGb[1] * 0.10f);     
         if (!ScrollingActivityStart.debugBuild){
            threshold = (float) (storageGb[1] * 0.2f);   
         }
      } 
      
      // Enforce a minimum threshold
      if (!ScrollingActivityStart.debugBuild){
         // The threshold is then raised to a floor that depends on the total size: more than 4 GB
         // total gives 0.6 GB in release and 0.5 GB in debug builds; smaller totals give 0.3 and
         // 0.2 GB.
         if ((storageGb[0] > 4)&&(threshold < 0.6f)){
            threshold = 0.6f;
         }
         else
         if ((storageGb[0] <=4)&&(threshold < 0.3f)){
            threshold = 0.3f;
         }
      }
      else{
         if ((storageGb[0] > 4)&&(threshold < 0.5f)){
            threshold = 0.5f;
         }
         else
         if ((storageGb[0] <=4)&&(threshold < 0.2f)){
            threshold = 0.2f;
         }
      }
            
      // When the space already falls below the threshold, the storage stage is recorded as an
      // error without writing, and a short cleanup of file numbers 1 to 10 is attempted; 10 is not
      // 8000, so every one of those numbers is tried.
      if (storageGb[1] < threshold){
         storageInsufficient = true;        
         startCleanup(10);
      } 
      else{
         storageInsufficient = false;
      }       
      
      // Space the storage stage may use, and the base of its progress calculation. Example: 10 GB
      // available with a 2 GB threshold gives 8 GB.
      startAvailable = (float) storageGb[1] - threshold;
      running = true;
      startTime = System.currentTimeMillis();
      elapsedMillis = 0;
      previousState = -99999;
      currentState = -1;
      lastShownState = -99999;
      progress = 0;
      lastProgress = -99999;
      
     
      summaryView.setText(R.string.auto_tests_running_dot_dot_dot);      
      headingView.setText(R.string.auto_cpu_integer_tests_running);
      resultsView.setText("");     
      
      // Created on the main thread in onResume, so the runnable below runs on the main thread and
      // can touch views. It posts itself again every 1 second on KitKat and later, every 2 seconds
      // before that, and stops posting once running is false or state 6 has been handled.
      final Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
         @Override
         public void run() {
            try { 
               if (!running){
                  return;
               }
               else{
                  // elapsedMillis is measured from the startTime set just above; the workers read
                  // elapsedSeconds, derived from it here, to decide when each stage ends.
                  elapsedMillis = System.currentTimeMillis() - startTime;
               }
               
               // Workers never read the clock themselves, so stage boundaries advance only as this
               // tick runs, in whole seconds.
               elapsedSeconds = (int) (elapsedMillis / 1000.0f);
               
               // Check for newly finished tests
               if (isStageDone(0)){
                  // Stage 0 must be done before later stages count; the last of stages 1 to 3
                  // found done becomes currentState, which only changes the display and does not
                  // drive the workers.
                  currentState = 0;
                  if (isStageDone(1)){
                     currentState = 1;                     
                  }
                  if (isStageDone(2)){
                     currentState = 2;                     
                  }
                  if (isStageDone(3)){
                     currentState = 3;                     
                  }
               }
               
               // Display latest status on run of tests
               if ((currentState != lastShownState) || (restartTests)){
                  // A redraw happens when the finished-stage count changed or a switch to battery
                  // power was seen; until the integer stage is done the summary shows the start
                  // message, afterwards it is cleared to an empty line while result rows appear.
                  restartTests = false;
                  String testStatus = "";
                  if (isStageDone(0)){ 
                     showStageResult(0);    
                     if (isStageDone(1)){
                        showStageResult(1);
                     }
                     if (isStageDone(2)){
                        showStageResult(2);
                     }
                     if (isStageDone(3)){
                        showStageResult(3);
                     }
                  } else {
                     // Stress-test variants always show the battery-check text with a fixed 40 or
                     // 5 minute figure; the other variants read the battery state once per run and
                     // build the message from it.
                     if (!ScrollingActivityStart.isStressTest()){
                        if (firstCheck){
                           firstCheck = false;
                           startedOnBattery = DeviceInfo.isOnBattery(activity); 
                        }
                        testStatus = buildStartMessage(ScrollingActivityStart.initialItem, startedOnBattery, DeviceInfo.onBattery);
                     } else {
                        if (ScrollingActivityStart.initialItem == 2){
                           testStatus = String.format(getString(R.string.auto_automated_testing_start_message_stresstest), 40) 
                                 + " " + getString(R.string.auto_battery_levels_will_be_checked);
                        }
                        else{
                           testStatus = String.format(getString(R.string.auto_automated_testing_start_message_stresstest), 5) 
                                 + " " + getString(R.string.auto_battery_levels_will_be_checked);                              
                        }                            
                     }
                  }
                  summaryView.setText(testStatus);            
                  lastShownState = currentState;
               }
                              
               // Gives the bar a visible 2 percent during the integer stage before worker 0's own
               // calculation rises above it.
               if ((testStates[0] == 0) && (progress < 2) 
                     && (elapsedMillis > 0)){
                  progress = 2;
               }
               
               // Progress is written by worker 0 and by the storage branch below; the bar is only
               // updated when the value moved.
               if (lastProgress != progress || currentState != lastShownState){ 
                  progressBar.setProgress(progress);                  
                  lastProgress = progress;               
               }
               
               // errorFound is recomputed each tick by the branch for the current state and
               // decides which finish method state 6 calls.
               boolean errorFound = false;
               // During the integer stage the image and heading are only set when the stage or the
               // shown state changed, while the per-core counts are rebuilt every tick when
               // detailed output is on.
               if ((testStates[0] == 0)){
                  if ((testStates[0] != previousState) || (currentState != lastShownState)){
                     try{
                        imageView.setImageResource(R.drawable.ic_cpu); 
                     }
                     catch (OutOfMemoryError e){
                     }
                     catch (Exception e){
                     }
                     headingView.setText(R.string.auto_cpu_integer_tests_running);
                  }
                  
                  if (ScrollingActivityStart.detailed){          
                     resultsView.setText(getString(R.string.auto_integer_test_operations) + ":" + "\n");
                     errorFound = false;                     
                     for (int cpuCounter=0; cpuCounter < cpuCount; cpuCounter++){
                        resultsView.append(String.format("  %s %d: %s\n", getString(R.string.hardware_cpu), 
                              cpuCounter, formatOps(cpuIntegerOps[cpuCounter])));
                        if (integerErrors[cpuCounter]){
                           errorFound = true;
                        }
                     }
                  }  
                  else{
                     resultsView.setText("");
                     errorFound = false;                     
                     for (int cpuCounter=0; cpuCounter < cpuCount; cpuCounter++){                        
                        if (integerErrors[cpuCounter]){
                           errorFound = true;
                        }
                     }
                  }            
                                 
               } 
               else
               if (testStates[0] == 1){
                  // From the floating-point stage on, the image and heading are set on every tick;
                  // the OutOfMemoryError catch keeps an image load failure from ending the loop.
                  try{
                     imageView.setImageResource(R.drawable.ic_cpu); 
                  }
                  catch (OutOfMemoryError e){
                  }
                  catch (Exception e){
                  }
                  headingView.setText(R.string.auto_cpu_floating_point_tests_running);
                  if (ScrollingActivityStart.detailed){ 
                     resultsView.setText(getString(R.string.auto_floating_point_operations) + ":" + "\n");
                     errorFound = false;                     
                     for (int cpuCounter=0; cpuCounter < cpuCount; cpuCounter++){
                        resultsView.append(String.format("  %s %d: %s\n", getString(R.string.hardware_cpu), 
                              cpuCounter, formatOps(cpuFloatOps[cpuCounter])));
                        if (floatErrors[cpuCounter]){
                           errorFound = true;
                        }
                     }
                  }  
                  else{
                     resultsView.setText("");
                     errorFound = false;                     
                     for (int cpuCounter=0; cpuCounter < cpuCount; cpuCounter++){
                        
                        if (floatErrors[cpuCounter]){
                           errorFound = true;
                        }
                     }
                  }               
               } 
               else
               if (testStates[0] == 2){
                  try{
                     imageView.setImageResource(R.drawable.ic_memory); 
                  }
                  catch (OutOfMemoryError e){
                  }
                  catch (Exception e){
                  }
                  headingView.setText(R.string.auto_memory_tests_running);
                  if (ScrollingActivityStart.detailed){ 
                     // Sizes and byte counters are divided by 1024 times 1024 so they are shown in
                     // MB with one decimal.
                     resultsView.setText(
                        String.format("%s: %.1f %s\n%s: %s\n\n%s: %.1f %s\n%s: %.1f %s\n",
                           getString(R.string.auto_test_memory_size), memorySize / (1024.0 * 1024.0), getString(R.string.unit_megabytes),
                           getString(R.string.auto_test_pattern), describePattern(pattern),
                           getString(R.string.auto_written), memoryWritten / (1024.0 * 1024.0), getString(R.string.unit_megabytes), 
                           getString(R.string.auto_read_and_verified), memoryVerified / (1024.0 * 1024.0), getString(R.string.unit_megabytes)));
                  }
                  else{
                     resultsView.setText("");
                  }            
                  // Only the single memoryError flag decides the error state here, since memory
                  // runs on worker 0 alone.
                  errorFound = memoryError;
                  
               } 
               else 
               if (testStates[0] == 3){                 
                  try{
                     imageView.setImageResource(R.drawable.ic_storage); 
                  }
                  catch (OutOfMemoryError e){
                  }
                  catch (Exception e){
                  }
                  headingView.setText(R.string.auto_storage_tests_running);
                  // Get amount of storage available for testing
                  double[] storageGb = copyStorageSamples(appContext);    
                  
                  // The value comes from copyStorageSamples, which reuses the previous sample
                  // until the sampling thread delivers a new one. Falling below the threshold sets
                  // storageStopped, which ends worker 0's write loop before its next file, and
                  // fills the bar.
                  if (storageGb[1] < threshold) {
                     storageStopped = true; 
                     progress = 100;
                  } else {
                     if (!deletingFiles) {
                        if (startAvailable != 0){
                           // Progress is the share of startAvailable used so far, clamped to 0 to
                           // 100. Example: startAvailable 8 GB, threshold 2 GB, 6 GB now
                           // available: 100 - (4 / 8 x 100) = 50.
                           progress = 100 - (int) (((float) (storageGb[1] - threshold)) / startAvailable * 100);
                           if (progress < 0){
                              progress = 0;
                           }
                           else if (progress > 100){
                              progress = 100;
                           }
                        }
                     }
                  }
                     
                  progressBar.setProgress(progress);
                  if (ScrollingActivityStart.detailed){                     
                     if (useInternalStorage){
                        resultsView.setText(
                        getString(R.string.auto_total_internal_storage) + String.format(": %.1f %s\n", storageGb[0], getString(R.string.unit_gigabytes)));
                     }
                     else{
                        resultsView.setText(
                        getString(R.string.auto_total_primary_shared_storage) + String.format(": %.1f %s\n", storageGb[0], getString(R.string.unit_gigabytes)));
                     }                 
                  
                     if (deletingFiles) {
                        resultsView.append(getString(R.string.auto_deleting_test_files) + "\n");
                     } else {
                        if (smallScreen){
                           resultsView.append(String.format("%s: %.1f %s\n",
                                 getString(R.string.auto_available), storageGb[1], getString(R.string.unit_gigabytes)));      

                        }
                        else{
                           resultsView.append(String.format("%s: %.1f %s\n%s: %s\n",
                              getString(R.string.auto_available), storageGb[1], getString(R.string.unit_gigabytes), 
                              getString(R.string.auto_test_pattern), getString(R.string.auto_test_pattern_incrementing)));                              
                        }
                     }
                     if (smallScreen){
                        resultsView.append(String.format(
                           "%s: %.1f %s\n%s: %.1f %s\n",
                              getString(R.string.auto_written), storageWritten / (1024.0 * 1024.0), getString(R.string.unit_megabytes),
                              getString(R.string.auto_read_and_verified), storageVerified / (1024.0 * 1024.0), getString(R.string.unit_megabytes)));
                     }
                     else{
                        resultsView.append(String.format(
                           "\n%s: %.1f %s\n%s: %.1f %s\n",
                              getString(R.string.auto_written), storageWritten / (1024.0 * 1024.0), getString(R.string.unit_megabytes),
                              getString(R.string.auto_read_and_verified), storageVerified / (1024.0 * 1024.0), getString(R.string.unit_megabytes)));
                     }          
                  }
                  else{
                     resultsView.setText("");
                  }                                     
                  errorFound = storageError;
               } 
               else 
               if ((testStates[0] == 4) || (testStates[0] == 6)){                 
                  // States 4 and 6 share the battery heading; state 6 is also where the tick calls
                  // a finish method further down.
                  try{
                     imageView.setImageResource(R.drawable.ic_battery_unknown); 
                  }
                  catch (OutOfMemoryError e){
                  }
                  catch (Exception e){
                  }
                  headingView.setText(R.string.auto_checking_battery_usage);                  
                  resultsView.setText("");
               }
               else {
                  resultsView.setText("");
               }
               
               // Display test tips
               if ((testStates[0] == 0) || (testStates[0] == 1) || (testStates[0] == 2)
                     || (testStates[0] == 3)) {
                  // The tip produced by TipUpdater is appended once and then consumed by clearing
                  // tipReady, which lets the tip thread fetch the next one; ticks without a new
                  // tip add a blank line so the battery line stays in place.
                  if (tipReady){                     
                     resultsView.append("\n" + tipText);
                     tipReady = false;
                  } else {                     
                     resultsView.append("\n");
                  }
                  // The battery status line is refreshed on every tick of stages 0 to 3, which
                  // also updates the DeviceInfo battery fields checked below.
                  String testStatusMessage = DeviceInfo.getBatteryStatus(activity, appContext, false, true);
                  
                  // Test for battery over temperature condition
                  if ((DeviceInfo.batteryTemperature != -99999) && (DeviceInfo.batteryTemperature >= 39)){
                     testStatusMessage = testStatusMessage + " (" + getString(R.string.auto_battery_temperature_high) + ")";
                  }
                 
                  resultsView.append("\n" + testStatusMessage); 
                  
                  checkCount++;
                  // A run started on external power that is now on battery sets restartTests, so
                  // the next tick rebuilds the summary with the battery-aware message.
                  if (!startedOnBattery){                     
                     if (DeviceInfo.onBattery){
                        restartTests = true;
                     }
                  }
                  // Any of these conditions records battery status 2 with a reason label, skips
                  // the remaining stages and returns without posting the runnable again: a known
                  // level of 0 to 5 percent, a temperature of 39 or more, 38 or more on Android
                  // 8.1 and earlier, or an overheat health report.
                  if ((DeviceInfo.batteryLevel >= 0) && (DeviceInfo.batteryLevel <= 5)) {
                     ScrollingActivityStart.testStatuses[16] = 2;
                     ScrollingActivityStart.testLabels[16]
                           = getString(R.string.battery_level_low_so_the_tests_are_being_skipped);
                     skipTests();
                     return;
                  }
                  else if ((DeviceInfo.batteryTemperature != -99999) && (DeviceInfo.batteryTemperature >= 39)){
                     ScrollingActivityStart.testStatuses[16] = 2;
                     ScrollingActivityStart.testLabels[16]
                           = getString(R.string.battery_temperature_is_high_so_skipping_the_tests);
                     skipTests();
                     return;
                  }
                  else if ((DeviceInfo.batteryTemperature != -99999) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) && (DeviceInfo.batteryTemperature >= 38)){
                     // On Android 8.1 and earlier the abort temperature is one degree lower than
                     // on later versions.
                     ScrollingActivityStart.testStatuses[16] = 2;
                     ScrollingActivityStart.testLabels[16]
                           = getString(R.string.battery_temperature_is_high_so_skipping_the_tests);
                     skipTests();
                     return;
                  }
                  else if (DeviceInfo.batteryHealth == BatteryManager.BATTERY_HEALTH_OVERHEAT){
                     ScrollingActivityStart.testStatuses[16] = 2;
                     ScrollingActivityStart.testLabels[16]
                           = getString(R.string.battery_health) + ": " + DeviceInfo.getBatteryHealthText(appContext, DeviceInfo.batteryHealth); 
                     skipTests();
                     return;
                  }
               }                                             
               // Remembered so the integer-stage branch can tell on the next tick whether the
               // stage changed and its image and heading need setting.
               previousState = testStates[0];                              
               
               // Reaching state 6 on worker 0 ends the run; the running check stops a second
               // finish if the run was stopped meanwhile, and no new post is made here, so the
               // loop ends.
               if (testStates[0] == 6) {
                  if (running) {
                     if (errorFound) {
                        finishAndShowErrors();
                     } else {
                        finishAndShowResults();
                     }
                  }
               } 
               else
               if (running) {
                  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                     handler.postDelayed(this, 1000);
                  }
                  else{
                     handler.postDelayed(this, 2000);
                  }
               }
            } catch (OutOfMemoryError e){
            } catch (Exception e){
            }
         }
      }, 0);
         
      // Prepared once per run, after the Handler loop is posted, for the display used while tests
      // run.
      ScrollingActivityStart.testDisplayHtml = DeviceInfo.displayHtmlDuringTest(this, appContext, true);
      
      // TipUpdater reads tips through tipContext instead of appContext.
      tipContext = appContext;      
      TipUpdater mTipUpdater = new TipUpdater();
      
      Thread thread = new Thread(mTipUpdater);      
      thread.start();
      
      
      BatterySampler mBatterySampler = new BatterySampler();
      
      Thread thread2 = new Thread(mBatterySampler);      
      thread2.start();
     
      
      // Workers are numbered 0 to cpuCount - 1; only worker 0 goes on to the memory, storage and
      // battery stages.
      for (int counter = 0; counter < cpuCount; counter++){
	      StressTestWorker worker 
	            = new StressTestWorker(counter);
	      
	      Thread threadWorker = new Thread(worker);      
	      threadWorker.start();
      }
   }
   
   /**
    * Internal storage is chosen only when its available space is strictly greater than primary
    * shared storage's; equal space selects the shared storage. The context parameter is not used;
    * the field appContext is read instead.
    */
   private void updateStorageChoice(Context context){    
      double[] internalGb = DeviceInfo.getInternalStorageInfo(appContext);   
     
      double[] primaryGb = DeviceInfo.getPrimaryStorageInfo();
      
      // Test internal storage when it has more space available than primary shared storage
      if ((primaryGb[1] < internalGb[1])){
         useInternalStorage = true;
      }
      else{
         useInternalStorage = false;
      } 
   }
   
   /**
    * Reads total and available GB for the location picked by updateStorageChoice; onResume uses it
    * for the threshold and startAvailable.
    */
   private double[] getStorageInfo(Context context){
      double[] storageGb;
      if (useInternalStorage){
         storageGb = DeviceInfo.getInternalStorageInfo(appContext);   
      }
      else{
         storageGb = DeviceInfo.getPrimaryStorageInfo();
      }
      return storageGb;
   }
   
   /**
    * Takes the fresh sample if one is ready and clears sampleReady so the sampling thread measures
    * again; otherwise it repeats the last consumed sample. Both values start at 0 until a first
    * sample has been taken.
    */
   private double[] copyStorageSamples(Context appContext){       
      double[] storageGb = new double[]{0, 0}; 
      try{
         if (sampleReady){
            storageGb[0] = storageSamples[0];
            storageGb[1] = storageSamples[1];
            sampleReady = false;              
            lastSamples[0] = storageGb[0];
            lastSamples[1] = storageGb[1];
         }
         else{
            storageGb[0] = lastSamples[0];
            storageGb[1] = lastSamples[1];
         }             
      }
      catch (Exception e){
      }       
      return storageGb;
   }
   
   /**
    * Background producer of tip text: it waits until the Handler has taken the previous tip,
    * fetches the next one and raises tipReady. It ends when running goes false or tipRunning is
    * cleared.
    */
   private class TipUpdater implements Runnable {
      boolean first = true;
      int totalDelayTime = 0;

      public TipUpdater() {
         
      }

      public void run() {
         try {
            // totalDelayTime measures how long this pass already waited; the pause at the end of
            // the pass only runs when that was 200 ms or less, so passes are spaced at least about
            // 200 ms apart.
            while ((running) && (tipRunning)) { 
               totalDelayTime = 0;
               // Waits in 100 ms steps until the Handler consumes the pending tip; with ticks
               // every 1 or 2 seconds, this sets the pace of tip fetching.
               while ((tipReady) && (running)) {
                  SystemClock.sleep(100);
                  totalDelayTime += 100;
               }
               if (running){
                  tipReady = false;
                  boolean shortTip = false;                     
                  // Counts 0, 5, 10 and so on request a long tip and the four counts between them
                  // short tips.
                  if (tipCounter % 5 != 0) {
                     shortTip = true;
                  }
                  tipText = DeviceInfo.getTip(tipContext, shortTip);
                  // An empty tip is not published; the thread waits a second before trying again,
                  // which also skips the short pause below.
                  if (tipText.length() > 0) {
                     tipReady = true;                        
                  }
                  else{
                     waitWhileRunning(1000);
                     totalDelayTime += 1000;
                  }
               }
               else{
                  // If running is already false on the very first pass, tipRunning is cleared as
                  // well.
                  if (first){
                     tipRunning = false;
                  }
               }
               tipCounter++;
               first = false;
                   
               // Delay before checking again if needed
               if ((running) && (totalDelayTime <= 200)){      
                  waitWhileRunning(200);
                  totalDelayTime += 200;
               } 
            }
         } catch (Exception e) {
         }
      }
   }
   
   /**
    * Background producer of storage figures for the location in useInternalStorage. It writes a
    * fresh total and available pair into storageSamples and raises sampleReady, then waits until
    * the Handler's storage branch consumes it.
    */
   public class BatterySampler implements Runnable {    
      int totalDelayTime = 0;

      public BatterySampler() {
         
      }

      public void run() {
         try {
            while (running) { 
               totalDelayTime = 0;
               // A sample is kept until copyStorageSamples consumes it, so outside the storage
               // stage this thread mostly waits here in 100 ms steps.
               while ((sampleReady) && (running)) {
                  SystemClock.sleep(100);
                  totalDelayTime += 100;
               }
               if (running){
                  sampleReady = false;
                  if (useInternalStorage){
                     storageSamples = DeviceInfo.getInternalStorageInfo(appContext);
                  }
                  else{
                     storageSamples = DeviceInfo.getPrimaryStorageInfo();
                  }
                  sampleReady = true;
               }                       
                   
               // Delay before checking again if needed
               if ((running) && (totalDelayTime <= 200)){      
                  waitWhileRunning(200);
                  totalDelayTime += 200;
               } 
            }
         } catch (Exception e) {
         }
      }
   }
    
   /**
    * One instance runs per core. Each instance runs the integer loop until elapsedSeconds reaches
    * durationSeconds and the floating-point loop until twice that; worker 0 then runs the memory,
    * storage and battery stages in order and sets state 6, which makes the Handler finish the run.
    */
   public class StressTestWorker implements Runnable {
      int cpuNumber = 0;
      boolean shortDelay = true;
      boolean oldAndroidVersion = false;

      /**
       * shortDelay is true in release builds, giving more frequent pauses in the loops;
       * oldAndroidVersion covers Android 4.4 and earlier, which use their own fixed pauses.
       */
      public StressTestWorker(int cpu) {
         cpuNumber = cpu;
         shortDelay = !ScrollingActivityStart.debugBuild;
         if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
            
            oldAndroidVersion = true;
         }
      }

      public void run() {
         try {
            runningWorkers++;
            
            // Keeps the index inside the 32-slot arrays; a worker number out of range shares slot
            // 0 with worker 0.
            if ((cpuNumber < 0) || (cpuNumber >= 32)){
               cpuNumber = 0;
            }   
            
            // Only worker 0 writes progress, so the bar follows the stage that worker 0 is in.
            if (cpuNumber == 0){
               progress = 0;
            }
            // Every worker waits one second, then another (cpuNumber + 1) x 100 ms, so the threads
            // start staggered: worker 3 starts about 1.4 s after launch.
            if (running){ 
               waitWhileRunning(1000);
            }
            if (running){
               waitWhileRunning((cpuNumber + 1) * 100);
            }           
            long heapAvailable = 0; // Memory available to the VM for the memory test    
            testStates[cpuNumber] = 0;
            int delayCount = 0;
            // The loop ends at the time limit, on an error, or on a stop. Progress is the fraction
            // of the stage elapsed: 30 s of a 60 s stage gives 50.
            while ((elapsedSeconds < durationSeconds) && (!integerErrors[cpuNumber]) && (running)) {
               if (cpuNumber == 0){
                   progress = (int) (((float) elapsedSeconds) / ((float) durationSeconds) * 100.0f);
               }
               int j = 0, k = 0;
               // j and k are built by identical expressions, so they can differ only if the
               // processor computes the same integer arithmetic differently; int overflow wraps
               // the same way for both. Each iteration is counted as 20 operations.
               for (int i = 0; (i < 100000) && (running); i++) {
                  j += i * i + i + i - i / 2;
                  k += i * i + i + i - i / 2;
                  cpuIntegerOps[cpuNumber] += 20;
               }
               if (j != k) {
                  integerErrors[cpuNumber] = true;
                  ScrollingActivityStart.testLabels[12]
                     = getString(R.string.auto_error_data_verification_error);
               }
               delayCount++;
               if (running){    
                  if (oldAndroidVersion){
                     // On old Android versions the loop sleeps 15 ms on each pass whose count is a
                     // multiple of 7 or 10.
                     if ((delayCount % 7 == 0)||((delayCount % 10 == 0))){
                        SystemClock.sleep(15);                    
                     } 
                  }
                  else
                  // Release builds pause more often than debug builds
                  if (shortDelay ? ((delayCount % 7 == 0) || (delayCount % 10 == 0)) : (delayCount % 7 == 0)){
                     // Release builds sleep 10 ms when the pass count is a multiple of 7 or of 10;
                     // debug builds only on multiples of 7, so they run hotter.
                     SystemClock.sleep(10);                    
                  }
               }
            }
            // A stop leaves integerDone false, which later publishes the integer stage as 2 unless
            // skipTests marks it 3 first.
            if ((running) && (!integerErrors[cpuNumber])) { // no error and the test was not stopped
               integerDone[cpuNumber] = true;
            }

            // The state only advances while running, so a stopped worker keeps the state it was in
            // for skipTests to inspect.
            if (running){           
               testStates[cpuNumber] = 1;               
            }
            delayCount = 0;
            while ((elapsedSeconds < durationSeconds * 2) && (!floatErrors[cpuNumber]) && (running)) {
               if (cpuNumber == 0){
                  // The floating-point stage runs from durationSeconds to twice that, so progress
                  // subtracts the first stage: 90 s into a 60 s duration gives (90 - 60) / 60 =
                  // 50.
                  progress = (int) ((((float) (elapsedSeconds - durationSeconds)) / ((float) durationSeconds)) * 100.0f);
               }
               float k = 0, j = 0;
               // Both sums add the same float terms in the same order, so their rounding matches;
               // any difference in k and j flags a floating-point error on this core. Each
               // iteration is counted as 20 operations.
               for (int i = 0; (i < 50000) && (running); i++) {
                  float value = i;
                  float fractions = value / 3.0f + value / 5.0f;
                  float squared = i * i * 1.23f;
                  float half = value / 2.0f;
                  k = k + fractions + squared - half;
                  j = j + fractions + squared - half;
                  cpuFloatOps[cpuNumber] += 20;
               }
               // The label is shared by all cores; the error flag only ends this core's loop,
               // while the others keep running.
               if (k != j) {
                  floatErrors[cpuNumber] = true;
                  ScrollingActivityStart.testLabels[13] 
                     = getString(R.string.auto_error_data_verification_error);
               }
               delayCount++;
               if (oldAndroidVersion){
                  if ((delayCount % 4 == 0)||((delayCount % 5 == 0))){
                     SystemClock.sleep(15);                    
                  } 
               }
               else
               if (shortDelay ? ((delayCount % 4 == 0) || (delayCount % 5 == 0)) : (delayCount % 4 == 0)){
                  SystemClock.sleep(10);
               }
            }
            if ((running) && (!floatErrors[cpuNumber])) { // no error and the test was not stopped
               floatDone[cpuNumber] = true;
            }
            
            // Memory test is only run by worker 0
            if ((cpuNumber != 0) || (!running)) {
               // Workers other than 0 finish here and report state 6; worker 0 continues with the
               // memory stage.
               if (running) {
                  testStates[cpuNumber] = 6;
               }
            } else {
               // Entered only by worker 0 while running.
               testStates[cpuNumber] = 2;                  
               
               if (cpuNumber == 0){
                  progress = 0;
               }
               
               // Get memory capacity to perform test
               Runtime rt = Runtime.getRuntime();
               // maxMemory minus totalMemory is the heap the VM may still grow into, ignoring free
               // space inside the current heap; a negative difference counts as 0 and later
               // prevents any allocation.
               heapAvailable = rt.maxMemory() - rt.totalMemory();
               if (heapAvailable < 0){
                  heapAvailable = 0;
               }
               int memoryWorkingLength = 0; // number of bytes to be stored in each array x, y
               // The share of that headroom used is 0.35 up to Android 4.4, 0.55 on 5.0 and 0.6
               // later.
               float memoryPercentageUsableAvailable = 0.6f;
              
               if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2){
                  memoryPercentageUsableAvailable = 0.35f;
               }
               else
               if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT){
                  memoryPercentageUsableAvailable = 0.35f;
               }
               else
               if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP){
                  memoryPercentageUsableAvailable = 0.55f;
               }
               else{
                  memoryPercentageUsableAvailable = 0.6f; 
               }      
               
               // Half the headroom is taken because two arrays of this length are needed. Example:
               // 256 MB headroom at 0.6 gives about 76.8 MB per array, 153.6 MB in total.
               memoryWorkingLength = (int) (((heapAvailable / 2.0f) * memoryPercentageUsableAvailable));
               
               try{
                  // A second limit comes from the system: available RAM minus the low-memory
                  // threshold and a reserve, halved, with a floor of 1 MB; the working length is
                  // lowered to it when smaller.
                  final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);               
                  ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                  activityManager.getMemoryInfo(mi);
                
                  long availableMem = mi.availMem;
                  long threshold = mi.threshold;
                  double maxFreeAndroidMemory = 0;
                  // The reserve is 50 MB in debug builds and 100 MB in release builds.
                  if (ScrollingActivityStart.debugBuild){
                     // keep 50 MB free
                     maxFreeAndroidMemory = availableMem - threshold - 50 * 1024 * 1024;
                  }
                  else{
                     // keep 100 MB free                     
                     maxFreeAndroidMemory = availableMem - threshold - 100 * 1024 * 1024;
                  }
                  
                  // safety margin
                  maxFreeAndroidMemory = maxFreeAndroidMemory / 2.0;
                  
                  if (maxFreeAndroidMemory <= 1024 * 1024){
                     maxFreeAndroidMemory = 1024 * 1024;
                  }
                  
                  if (maxFreeAndroidMemory < memoryWorkingLength){
                     memoryWorkingLength = (int) (maxFreeAndroidMemory);
                  }                     
               }
               catch (Exception e){
               }
               
               // Place test limits below if needed               
               if (!ScrollingActivityStart.debugBuild){
                  // Release builds that are not the stress-test variant scale the length by 0.9,
                  // or by 0.75 on Android 6.0 and earlier and on 7.0, and then by another 0.9; the
                  // stress-test variant only scales by 0.85 on Android 6.0 and earlier.
                  if (!ScrollingActivityStart.isStressTest()){
                     float percentageUsed = 0.9f;
                     if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) || (Build.VERSION.SDK_INT == Build.VERSION_CODES.N)){
                        percentageUsed = 0.75f;
                     }
                     
                     memoryWorkingLength = (int) ((memoryWorkingLength * percentageUsed));
                     
                     memoryWorkingLength = (int) ((memoryWorkingLength * 0.9f));
                  }
                  else{
                     if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M){
                        memoryWorkingLength = (int) ((memoryWorkingLength * 0.85f));
                     }
                  }
               } 
               
               // For low RAM devices
               if (DeviceInfo.isLowRamDevice(activity, 300)){
                  // Devices DeviceInfo.isLowRamDevice reports for a 300 limit get half the length.
                  memoryWorkingLength = (int) ((memoryWorkingLength) * 0.5f);
               }
               
               // limit memory required for phones with low memory
               if (memoryWorkingLength < 40 * 1024 * 1024) {
                  // Anything under 40 MB drops straight to 1 MB rather than being kept: 30 MB
                  // becomes 1 MB per array.
                  memoryWorkingLength = 1024 * 1024;
               }
               
               // If DeviceInfo reports memory as low for both arrays together, the test also falls
               // back to 1 MB per array.
               if (DeviceInfo.isMemoryLow(activity, memoryWorkingLength * 2)) { // For low RAM devices
                  memoryWorkingLength = 1024 * 1024;
               }
     
               // Integer division by 8 drops any bytes that do not fill a whole long.
               int numberOfLongs = memoryWorkingLength / 8;
               long[] x = null;  //numberOfLongs * 8 * 2 = memoryWorkingLength * 2
               long[] y = null;
               // Retries allocation until both arrays exist, cutting the length by a quarter after
               // each OutOfMemoryError; the loop also ends when the length falls below 1 MB,
               // running goes false or heapAvailable is 0, leaving x or y null.
               while ((((x == null) || (y == null))&&(memoryWorkingLength >= 1024 * 1024))&&(running)&&(heapAvailable > 0)) {
                  try {
                     x = new long[numberOfLongs];
                     y = new long[numberOfLongs];
                  } catch (OutOfMemoryError error) {  
                     memoryWorkingLength = (int) (memoryWorkingLength * 0.75f);
                     numberOfLongs = memoryWorkingLength / 8; 
                     x = null;
                     y = null;   
                  }
               }             
     
               // Failing to obtain both arrays (no heap headroom, a stop, or repeated
               // OutOfMemoryError down below 1 MB) counts as a memory error with the
               // insufficient-memory label.
               if ((x == null) || (y == null)) {
                  memoryError = true;
                  ScrollingActivityStart.testLabels[14] 
                     = getString(R.string.auto_error_insufficient_memory);
               }
               
               if (memoryError == false) {
                  // memorySize is only set when the arrays exist, so the detailed view keeps its
                  // previous value after an allocation failure.
                  memorySize = 2 * memoryWorkingLength;
                  // Memory runs until 2.5 times the stage duration, half a duration after the
                  // floating-point stage. With 60 s it ends at 150 s, and progress is (elapsed -
                  // 120) / 30 x 100.
                  int endTestTime = (int) (durationSeconds * 2.5f);
                  while ((elapsedSeconds < endTestTime) && (!memoryError) && (running)) {
                     if (cpuNumber == 0){
                        progress = (int) (((elapsedSeconds - durationSeconds * 2) / (durationSeconds * 0.5f))* 100.0f);
                     }
                     // Each pass fills x with the current pattern, copies it into y and compares
                     // the two; the fill and the copy each count as numberOfLongs x 8 written
                     // bytes.
                     Arrays.fill(x, pattern);            
                     memoryWritten += numberOfLongs * 8;
                     if (cpuNumber == 0){
                        progress = (int) (((elapsedSeconds - durationSeconds * 2) / (durationSeconds * 0.5f))* 100.0f);
                     }
                     
                     // The loop condition is re-checked between steps so a stop or the time limit
                     // ends a pass part-way instead of after a full copy and compare.
                     if (!((elapsedSeconds < endTestTime) && (!memoryError) && (running))) {
                        break;
                     }
                     System.arraycopy(x, 0, y, 0, numberOfLongs);
                     memoryWritten += numberOfLongs * 8;                    
                     if (cpuNumber == 0){
                        progress = (int) (((elapsedSeconds - durationSeconds * 2) / (durationSeconds * 0.5f))* 100.0f);
                     }
                     
                     if (!((elapsedSeconds < endTestTime) && (!memoryError) && (running))) {
                        break;
                     }
                     // A successful compare counts both arrays as read and verified, twice the
                     // bytes of one array.
                     if (!Arrays.equals(x, y)) {
                        memoryError = true;
                        ScrollingActivityStart.testLabels[14] 
                           = getString(R.string.auto_error_data_verification_error);
                     } else {
                        memoryVerified += numberOfLongs * 2 * 8;
                     }
                     // The next pass uses the next pattern; the pause after each pass is 40 ms on
                     // old Android, 30 ms in release and 10 ms in debug builds.
                     pattern = cycleTestPattern();
                     if (oldAndroidVersion){
                        SystemClock.sleep(40);
                     }
                     else
                     if (shortDelay) {
                        SystemClock.sleep(30);
                     } else {
                        SystemClock.sleep(10);
                     }
                  }
               }
               // memoryDone needs a run that was not stopped; an allocation failure or compare
               // mismatch leaves it false.
               if ((running) && (!memoryError)) {
                  memoryDone = true;
               }  
            } 
            
            // Storage test should only be run by worker 0
            if ((cpuNumber == 0) && (running) && (storageInsufficient)) {
               // With too little free space the storage stage is shown briefly and recorded as an
               // error with the insufficient-storage label; waiting one second gives the Handler a
               // tick to display it.
               testStates[cpuNumber] = 3;
        
               if (cpuNumber == 0){
                  progress = 0;
               }
               storageError = true;
               ScrollingActivityStart.testLabels[15] 
                     = getString(R.string.auto_error_insufficient_available_storage);
               waitWhileRunning(1000);
               
            } else {
               // Otherwise worker 0 runs the storage stage only while still running; the else
               // branch is also reached by other workers, which this check turns away.
               if ((cpuNumber == 0) && (running)) {
                  testStates[cpuNumber] = 3;
                  progress = 0;
                  
                  // Storage limits are measured from the start of the run, so they include the
                  // earlier stages. Mode 0 starts no new file after 2.5x duration plus 60 s once
                  // one file exists, mode 1 stops after plus 90 s, and every mode stops after plus
                  // 30 minutes. With 60 s durations mode 0 stops starting files at 210 s, about a
                  // minute into storage.
                  int totalStorageTestTimeInSeconds = (int) (durationSeconds * 2.5f);    
                  // Files left from an earlier run are removed first, so leftover files do not
                  // shrink the space counted for this one.
                  deleteTestFiles(8000);
                  
                  // Each test file is 256 blocks of 64KB, written and then read back and verified
                  byte[] by = null;
                  byte[] by2 = null;
                  
                  // Determine whether there are memory allocation issues
                  try {                     
                     by = new byte[65536];
                     by2 = new byte[65536];                 
                  } catch (OutOfMemoryError error) {
                     storageError = true;
                     ScrollingActivityStart.testLabels[15] 
                           = getString(R.string.auto_error_insufficient_memory);
                  }
                  
                  // The test only writes when both 64 KB buffers could be allocated; otherwise it
                  // records an insufficient-memory storage error and writes nothing.
                  if (storageError == false) {
                     // Marked before the first write so any stop from here on, including pause and
                     // skip, triggers a cleanup.
                     noTempFiles = false;
                     createTempDir();         
                     // The reference block repeats byte values 0 to 255, so every block differs
                     // only in its first byte.
                     for (int i = 0; i < 65536; i++) {
                        by[i] = (byte) (i % 256);
                     }

                     // Counts files started, and is later compared with the number of files
                     // deleted.
                     int writeStorageTestCounter = 0;        
                     FileOutputStream fileOutputstream = null;
                     // Files keep being written until an error, the storage threshold
                     // (storageStopped), a stop, or one of the time limits; the mode 0 limit is
                     // ignored until at least one file has been started.
                     while ((!storageError) 
                           && (!storageStopped) && (running) && ((ScrollingActivityStart.initialItem != 0) 
                           || (writeStorageTestCounter <= 0) || (elapsedSeconds <= (totalStorageTestTimeInSeconds + 60)))
                           && ((ScrollingActivityStart.initialItem != 1) 
                           || (elapsedSeconds <= (totalStorageTestTimeInSeconds + 90)))
                           && (elapsedSeconds <= (totalStorageTestTimeInSeconds + 60 * 30))) {  //30 minutes max
                        String testFileName = null;
                        FileInputStream fileInputStream = null;
                        try { 
                           // Numbering starts at 1 so the same numbers can be passed to
                           // deleteTestFiles.
                           writeStorageTestCounter++;
                           testFileName = getTestFileName(writeStorageTestCounter);
                           
                           fileOutputstream = openWriteStream(testFileName);
                           
                           // Each file is 256 blocks of 65,536 bytes, 16 MB in all; a stop
                           // mid-file leaves a shorter file, and the read loop below also stops on
                           // the running check.
                           for (int i = 0; (i < 256) && (running); i++) {
                              by[0] = (byte) (i % 256);
                              fileOutputstream.write(by, 0, 65536);
                              storageWritten += 65536;
                           }
                           // The stream is flushed and closed before reading so the bytes are read
                           // from the written file.
                           fileOutputstream.flush();
                           fileOutputstream.close();
                           
                           fileInputStream = openReadStream(testFileName);               
                           for (int i = 0; (i < 256) && (running); i++) { 
                              // Every eighth block checks the time limits, which end the read-back
                              // of this file part-way; the outer loop condition then ends writing.
                              if ((i % 8 == 0)) {
                                 if (((ScrollingActivityStart.initialItem == 0) && (writeStorageTestCounter > 1)
                                       && (elapsedSeconds > (totalStorageTestTimeInSeconds + 60)))
                                       || ((ScrollingActivityStart.initialItem == 1)
                                       && (elapsedSeconds > (totalStorageTestTimeInSeconds + 90)))
                                       || (elapsedSeconds > (totalStorageTestTimeInSeconds + 60 * 30))) { // 30 minutes max
                                    break;
                                 }
                                 
                                 // Release builds sleep 12 ms every 32 blocks (8 times per file);
                                 // debug builds sleep 10 ms every 64 blocks.
                                 if (shortDelay) {
                                    if (((shortDelay) && (i % 32 == 0)) || (i % 128 == 0)) {
                                       SystemClock.sleep(12);
                                    }
                                 }
                                 else{
                                    if ((i % 64 == 0)) {
                                       SystemClock.sleep(10);
                                    }
                                 }
                              }   
                              // The first byte of each 64KB block holds the block number
                              
                              Arrays.fill(by2, (byte) 0); 
                              
                              if (!running){
                                 break;
                              }
                              // The buffer was zeroed just before, so bytes left over from the
                              // previous block cannot produce a false match.
                              fileInputStream.read(by2, 0, 65536);
                              if (!running){
                                 break;
                              }
                              
                              by[0] = (byte) (i % 256);
                              // by holds block i's expected contents once its first byte is set to
                              // i; any mismatch marks the stage failed with the verification
                              // label, while a match adds a whole block to the verified count.
                              if (!Arrays.equals(by, by2)) {
                                 for (int k = 0; k < 65535; k++) {
                                    if (by[k] != by2[k]) {
                                       
                                       storageError = true;
                                    }
                                 }  
                                 storageError = true;                               
                                 ScrollingActivityStart.testLabels[15] 
                                       = getString(R.string.auto_error_data_verification_error);
                              } 
                              else{
                                 storageVerified += 65536;
                              }      
                           }
                           fileInputStream.close();
                           
                        } catch (FileNotFoundException fnfe) {                           
                           // File errors end the write loop through storageError; the files
                           // written so far are still deleted below.
                           storageError = true;
                           ScrollingActivityStart.testLabels[15] 
                                 = getString(R.string.auto_error_storage_test_file_not_found);
                        } catch (Exception e1) {
                           
                           storageError = true;
                           ScrollingActivityStart.testLabels[15] 
                                 = getString(R.string.auto_error_storage_test_file_access_error);
                        } finally {
                           // An I/O error leaves the file's streams open; closing a closed one does nothing
                           try { fileOutputstream.close(); } catch (Exception e2) { }
                           try { fileInputStream.close(); } catch (Exception e2) { }
                        }
                        // A short pause between files, 50 ms in release and 24 ms in debug builds.
                        if (shortDelay) {
                           SystemClock.sleep(50);
                        } else {
                           SystemClock.sleep(24);
                        }
                     }

                     // Delete all test files                
                     deletingFiles = true;
                     
                     // Only the numbers actually written are deleted now, so the general 8000-file
                     // walk is not needed here.
                     int deletedFileCount = deleteTestFiles(writeStorageTestCounter);
                     // Equal counts mean no test file remains; any shortfall leaves noTempFiles
                     // false so a later cleanup runs. Example: 120 written and 118 deleted gives
                     // false.
                     noTempFiles = (writeStorageTestCounter == deletedFileCount);
               
                     // storageDone needs a run that was not stopped and had no error; reaching the
                     // threshold or a time limit still counts as done.
                     if ((running) && (!storageError)) {
                        storageDone = true;
                     }
                  }   
                  // Reached also when buffer allocation failed, leaving the progress calculation
                  // unfrozen.
                  deletingFiles = false;
               }
            }
               
            // Battery stage, worker 0 only: it reads the battery status once more, judges health,
            // peak temperature and the drop in battery level over the run, then waits up to two
            // seconds before setting state 6.
            if ((cpuNumber == 0) && (running)) {
               testStates[cpuNumber] = 4;    
               progress = 0;
               // Both warning flags are cleared before the checks so values from an earlier run do
               // not carry over.
               DeviceInfo.batteryUsageWarning = false;
               DeviceInfo.highDischargeRate = false;
               // Also refreshes the DeviceInfo battery fields read below and becomes the label
               // when discharge could not be tested.
               String testStatusInitial 
                     = DeviceInfo.getBatteryStatus(activity, appContext, false, false);
               checkCount++; 
               // Bad health makes the battery unsupported with the health text as label; a dead
               // battery adds the hint to charge fully and retry.
               if (DeviceInfo.isBadBatteryHealth(DeviceInfo.batteryHealth)) {                              
                  batteryUnsupported = true;                     
                  ScrollingActivityStart.testLabels[16] = getString(R.string.battery_health)
                        + ": " + DeviceInfo.getBatteryHealthText(appContext, DeviceInfo.batteryHealth);
                  if (DeviceInfo.batteryHealth == BatteryManager.BATTERY_HEALTH_DEAD){
                     ScrollingActivityStart.testLabels[16]
                            = ScrollingActivityStart.testLabels[16] + " (" + getString(R.string.auto_try_charging_the_battery_fully_and_retrying) + ")"; 
                  }
               }
               else if (DeviceInfo.peakBatteryTemperature >= 39){ 
                  // A peak temperature of 39 or more is reported in Celsius or converted to
                  // Fahrenheit, as the settings choose.
                  batteryUnsupported = true;
                  if (ScrollingActivityStart.useCelsius){
                     ScrollingActivityStart.testLabels[16] = getString(R.string.auto_battery_temperature_high) + ": " + (DeviceInfo.peakBatteryTemperature + getString(R.string.temperature_celsius_suffix));
                  }
                  else{
                     ScrollingActivityStart.testLabels[16] = getString(R.string.auto_battery_temperature_high) + ": " + (DeviceInfo.toFahrenheit(DeviceInfo.peakBatteryTemperature) + getString(R.string.temperature_fahrenheit_suffix));
                  }                     
               }
               else if (DeviceInfo.peakBatteryTemperature >= 39){ 
                  if (ScrollingActivityStart.useCelsius){
                     ScrollingActivityStart.testLabels[16] = getString(R.string.auto_battery_temperature_high) + ": " + (DeviceInfo.peakBatteryTemperature + getString(R.string.temperature_celsius_suffix));
                  }
                  else{
                     ScrollingActivityStart.testLabels[16] = getString(R.string.auto_battery_temperature_high) + ": " + (DeviceInfo.toFahrenheit(DeviceInfo.peakBatteryTemperature) + getString(R.string.temperature_fahrenheit_suffix));
                  }      
               }
               // Discharge is only judged when both a start and a last level were read, that is
               // neither is -99999. The drop is start minus last level in percent.
               if (!batteryUnsupported){                     
                  if ((DeviceInfo.startBatteryLevel != -99999) && (DeviceInfo.lastBatteryLevel != -99999)){
                     // Limits depend on the mode: mode 0 fails above 3 percent, mode 1 fails above
                     // 6 and warns above 4, mode 2 fails above 20. Example in mode 1: 80 to 75
                     // percent is a drop of 5, which gives a warning label without making the
                     // battery unsupported.
                     int batteryUsage = DeviceInfo.startBatteryLevel - DeviceInfo.lastBatteryLevel;
                     
                     if ((ScrollingActivityStart.initialItem == 0) && (batteryUsage > 3)){
                        DeviceInfo.highDischargeRate = true;
                        batteryUnsupported = true;
                        ScrollingActivityStart.testLabels[16] = getString(R.string.auto_battery_usage) + batteryUsage + "%";
                     }
                     else
                     if ((ScrollingActivityStart.initialItem == 1) && (batteryUsage > 6)){
                        DeviceInfo.highDischargeRate = true;
                        batteryUnsupported = true;
                        ScrollingActivityStart.testLabels[16] = getString(R.string.auto_battery_usage) + batteryUsage + "%"; 
                     }
                     else
                     if ((ScrollingActivityStart.initialItem == 1) && (batteryUsage > 4)){
                        DeviceInfo.batteryUsageWarning = true;
                        if (ScrollingActivityStart.english){
                           ScrollingActivityStart.testLabels[16] = "Battery usage warning: " + getString(R.string.auto_battery_usage_warning) + " (" + batteryUsage + "%)"; 
                        }
                        else{
                           ScrollingActivityStart.testLabels[16] = (getString(R.string.auto_battery_usage)) + getString(R.string.auto_battery_usage_warning) + " (" + batteryUsage + "%)"; 
                        } 
                     }
                     else
                     if ((ScrollingActivityStart.initialItem == 2) && (batteryUsage > 20)){
                        DeviceInfo.highDischargeRate = true;
                        batteryUnsupported = true;
                        ScrollingActivityStart.testLabels[16] = getString(R.string.auto_battery_usage) + batteryUsage + "%"; 
                     }
                  }  
               }
               // No label means nothing was wrong; on external power discharge could not be
               // measured, so the status becomes 3 with the battery text and a note that discharge
               // was not tested.
               if ((ScrollingActivityStart.testLabels[16].length() == 0)
                     && (!DeviceInfo.onBattery)){
                  ScrollingActivityStart.testStatuses[16] = 3;
                  ScrollingActivityStart.testLabels[16] = testStatusInitial;
                  if (ScrollingActivityStart.english){
                     ScrollingActivityStart.testLabels[16]
                           = ScrollingActivityStart.testLabels[16] + ". Battery discharge not tested.";
                  }
                  else if ("ru".equals(getString(R.string.lang))){
                     // For Russian resources the same note is appended as a fixed Unicode-escaped
                     // sentence.
                     ScrollingActivityStart.testLabels[16]
                           = ScrollingActivityStart.testLabels[16] + ". \u0420\u0430\u0437\u0440\u044f\u0434 \u0430\u043a\u043a\u0443\u043c\u0443\u043b\u044f\u0442\u043e\u0440\u0430 \u043d\u0435 \u0442\u0435\u0441\u0442\u0438\u0440\u043e\u0432\u0430\u043b\u0441\u044f.";
                  }
               }
               
               // Waits in 250 ms steps, two seconds at most, so the Handler shows the battery
               // heading before the finish; an untested battery skips the wait.
               if (ScrollingActivityStart.testStatuses[16] != 3){
                  int delayCount2 = 0;
                  while ((delayCount2 < 8) && (running)) {
                     SystemClock.sleep(250);                        
                     delayCount2++;
                  }
               }

            }
            
            // State 6 on worker 0 is what the Handler waits for to finish the run.
            if (running) {
               testStates[cpuNumber] = 6;                  
            }
            // Lets skipTests stop waiting once every worker has returned.
            runningWorkers--;   // Worker has finished        
         }
         catch (Exception e) {
         }
      }      
   }
   
  
   /**
    * Deletes numbered test files on a background thread for startCleanup; the 8000 count used by
    * most callers also triggers the early stop in deleteTestFiles.
    */
   public class FileCleanupTask implements Runnable {
      int totalTestFiles = 0;
      

      public FileCleanupTask(int totalTestFiles) {
         this.totalTestFiles = totalTestFiles;
         
      }

      public void run() {
         // A cleanup already running makes this one return without deleting; the flag is cleared
         // after the walk so a later cleanup can run.
         if (cleanupRunning){
            return;
         }
         cleanupRunning = true;
         deleteTestFiles(totalTestFiles);
         cleanupRunning = false;
      }      
   }

}
