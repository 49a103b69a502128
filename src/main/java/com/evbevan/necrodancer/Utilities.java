/*
 * Keeps a local save file in step with a cloud snapshot slot named "save", plus small helpers for
 * language codes, reflective int lookup, file moves and gamepad discovery. cloudPullFile opens the
 * slot and compares the timestamp stored in the snapshot description with the local file's (or a
 * legacy file's) last-modified time, then either keeps the local data or overwrites it with the
 * cloud bytes. saveToCloud reads the local file, records its last-modified time in
 * localSaveModification, and commits it through saveCommitSnapshot, first going through
 * saveResolveSnapshot when the open reports a conflict. The static fields are shared by both
 * directions, and loadingCloudSave makes saveToCloud skip while a pull is running.
 */
package com.evbevan.necrodancer;

import android.content.Context;
import android.util.Log;
import android.view.InputDevice;
import android.view.View;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

import unnamed.StringDecoder;

public class Utilities {
	private final static String TAG = "BlitNecro";

	//For Cloud save
	private static long cloudSaveModification = 0;
	/**
	 * Last-modified time in milliseconds of the local save as last read. saveToCloud and
	 * cloudPullFile set it, and saveCommitSnapshot writes it into the snapshot description so that
	 * a later pull can compare against it.
	 */
	private static long localSaveModification = 0;
	/**
	 * Resolve depth limit: saveResolveSnapshot starts at retryCount 0 and recurses up to 2, and at
	 * 2 the listener only logs and does not commit.
	 */
	private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 2;
	private static final String SAVE_SLOT = "save";
	/**
	 * Set at the start of a pull and cleared on its completion paths; while it is true saveToCloud
	 * returns early instead of uploading.
	 */
	private static Boolean loadingCloudSave = false;

	/**
	 * Returns as soon as the open is started, and the listener decides the outcome later;
	 * MainLib.completedCloudSync is called on each handled outcome, including when cloud use is
	 * turned off.
	 */
	public static void cloudPullFile(final Context context, final String filepath){
		// Preference keyed by StringDecoder.decode(1333), defaulting to true; when it is false no
		// snapshot client is created.
		if(MainActivity.self.getPreferences(Context.MODE_PRIVATE).getBoolean(StringDecoder.decode(1333), true)) {
			loadingCloudSave = true;
			Log.i(TAG, "blitworks_cloud_file_pull:" + filepath);
			try {
				SnapshotsClient snapClient = Games.getSnapshotsClient(MainActivity.self, MainActivity.signedInAccount);
				// Opens with create set to true; a conflict reported here is not resolved by the
				// pull, which just ends the sync.
				snapClient.open(SAVE_SLOT, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED).addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
					@Override
					public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
						if (task.isSuccessful()) {
							Log.i(TAG, "blitworks_cloud_file_pull Complete open!!");
							SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
							if (result.isConflict()) {
								Log.i(TAG, "blitworks_cloud_file_pull Conflict file!!");
								loadingCloudSave = false;
								MainLib.completedCloudSync();
							} else {
								//We get the file
								File file = new File(filepath);

								try {
									// The description holds the local timestamp that
									// saveCommitSnapshot stored. A null, empty or non-numeric
									// value throws NumberFormatException and falls back to 0, so
									// any local file with a positive timestamp then wins.
									cloudSaveModification = Long.parseLong(result.getData().getMetadata().getDescription());
								} catch (NumberFormatException ex) {
									Log.i(TAG, "something wierd happened parsing cloudSaveModification!");
									cloudSaveModification = 0;
								}

								//Check if the file exists
								try {
									// No save in the current location, so a legacy save file may
									// still hold the newest data.
									if (!file.exists()) {
										//If not exists, check if previous version of the save file exists
										File deprecatedFile = getLastestDeprecatedSavefile(context);
										if (deprecatedFile != null) {
											//Deprecated file exists
											//There are 2 posibilities
											//--The deprecated file is newer than the cloud file
											//--The deprecated file is olde than the cloud file
											//We get the modification time of tyhe deprecated file
											Log.i(TAG, "Deprecated file found: " + deprecatedFile.getPath());
											localSaveModification = deprecatedFile.lastModified();
											Log.i(TAG, "Local timestamp: " + localSaveModification + " Cloud timestamp: " + cloudSaveModification);

											// A strictly newer local file wins: cloud 1000 and
											// local 2000 keeps local. Equal timestamps take the
											// else branch and the cloud copy is written.
											if (cloudSaveModification < localSaveModification) {
												//--The deprecated file is newer than the cloud file
												//We do the following
												//-We skip the writing from the cloud save, and move the deprecated file to the new save path
												//-Remove all deprecated files
												Log.i(TAG, "The deprecated save is newer than the cloud save. We ignore the clopud save and we update the file to the new format");

												// If the copy fails, the pull ends without writing
												// cloud data and the legacy files stay in place.
												if (!moveFile(deprecatedFile.getPath(), filepath)) {
													loadingCloudSave = false;
													MainLib.completedCloudSync();
													return;
												}

												// Rescans because moveFile deleted the file it
												// moved; the loop then deletes the remaining legacy
												// files, newest first, until the scan returns null.
												deprecatedFile = getLastestDeprecatedSavefile(context);

												while (deprecatedFile != null) {
													Log.i(TAG, "Deprecated file deleted: " + deprecatedFile.getPath());
													deprecatedFile.delete();
													deprecatedFile = getLastestDeprecatedSavefile(context);
												}
												loadingCloudSave = false;
												MainLib.completedCloudSync();
												return;
											} else {
												//--The deprecated file is olde than the cloud file
												//We do the following
												//-Remove the deprecated file
												//-We create a new save file
												//-We write the cloud save into it
												Log.i(TAG, "The deprecated save is older than the cloud save. We delete the deprecated and create a new savefile");

												// Removes every legacy file, then creates an empty
												// target that the cloud bytes fill below.
												while (deprecatedFile != null) {
													Log.i(TAG, "Deprecated file deleted: " + deprecatedFile.getPath());
													deprecatedFile.delete();
													deprecatedFile = getLastestDeprecatedSavefile(context);
												}


												//Create new file
												file.getParentFile().mkdirs();
												file.createNewFile();
												Log.i(TAG, "Created file " + filepath);
											}
										} else {
											//--Deoprecated file does not exist
											//Create new file
											file.getParentFile().mkdirs();
											file.createNewFile();
											Log.i(TAG, "Created file " + filepath);
										}
									} else {
										//Check if the file was modified before the upload
										localSaveModification = file.lastModified();
										Log.i(TAG, "Local timestamp: " + localSaveModification + " Cloud timestamp: " + cloudSaveModification);

										// Same rule as for legacy files: only a strictly newer
										// local file is kept.
										if (cloudSaveModification < localSaveModification) {
											//-The app was modified locally before we get the cloud file
											//We do the following
											//-We skip the writing from the cloud save
											Log.i(TAG, "The local save is newer than the cloud save. We ignore the clopud save");
											Log.i(TAG, "cloudSaveModification=" + cloudSaveModification + "  localSaveModification=" + localSaveModification);
											loadingCloudSave = false;
											MainLib.completedCloudSync();
											return;
										} else {
											//-The app was not modified locally before we get the cloud file
											//-We delete the local file
											//-We create a new save file
											//-We write the cloud save into it
											//Delete old file
											file.delete();
											file.getParentFile().mkdirs();
											file.createNewFile();
											Log.i(TAG, "Deleted & Created file " + filepath);
										}


									}

									//File exists, now we write to it
									try (FileOutputStream fos = new FileOutputStream(file, false)) {
										fos.write(result.getData().getSnapshotContents().readFully());
									}

								} catch (FileNotFoundException e) {
									Log.i(TAG, "File not found: " + filepath);
									loadingCloudSave = false;
									MainLib.completedCloudSync();
									return;
								} catch (IOException e) {
									Log.i(TAG, "IO error blitworks_cloud_file_pull:" + filepath + ".Error: " + e);
									loadingCloudSave = false;
									MainLib.completedCloudSync();
									return;
								} finally {
									// Runs on every exit from the try, including the legacy-file
									// returns and both catch returns, so the opened snapshot is
									// released in each of those cases.
									snapClient.discardAndClose(result.getData());
								}
								Log.i(TAG, "blitworks_cloud_file_pull Complete written!! " + filepath);
								loadingCloudSave = false;
								MainLib.completedCloudSync();
							}
						} else {
							// Open failed, so no file is touched.
							Log.i(TAG, "blitworks_cloud_file_pull. Error: " + task.getException());
							MainLib.completedCloudSync();
							loadingCloudSave = false;
						}
					}
				});
			} catch (Exception e) {
				// Catches only failures while getting the client or starting the open; the
				// listener runs later, outside this block.
				Log.i(TAG, "Error blitworks_cloud_file_pull: " + e);
				loadingCloudSave = false;
				MainLib.completedCloudSync();
			}
		}else{
			Log.i(TAG, "cloud disabled, not pulling file:" + filepath);
			MainLib.completedCloudSync();
		}
	}

	/**
	 * Picks the most recently modified of four fixed legacy names in getFilesDir() and returns
	 * null when none qualifies. Each later file must be strictly newer, so on a tie the earlier
	 * one is kept; for example, file1 at 500 and file3 at 900 gives file3.
	 */
	public static File getLastestDeprecatedSavefile(Context context){
		File out = null;

		String filename1 = context.getFilesDir().getAbsolutePath() + "/save_data.xml";
		String filename2 = context.getFilesDir().getAbsolutePath() + "/save_dataid_STEAM_NOT_CONNECTED.xml";
		String filename3 = context.getFilesDir().getAbsolutePath() + "/save_data934759485616.xml";
		String filename4 = context.getFilesDir().getAbsolutePath() + "/save_datanoCloudID.xml";

		File file1 = new File(filename1);
		File file2 = new File(filename2);
		File file3 = new File(filename3);
		File file4 = new File(filename4);

		long timestamp = 0;

		// The check against 0 skips a file whose timestamp reads as 0.
		if(file1.exists() && file1.lastModified()>0) {
			timestamp = file1.lastModified();
			out = file1;
		}

		if(file2.exists() && file2.lastModified()>timestamp){
			timestamp = file2.lastModified();
			out = file2;
		}

		if(file3.exists() && file3.lastModified()>timestamp){
			timestamp = file3.lastModified();
			out = file3;
		}

		if(file4.exists() && file4.lastModified()>timestamp){
			out = file4;
		}

		return out;
	}

	/**
	 * Numeric codes 0 to 10 in declaration order, exposed through getNumber.
	 */
	public enum LanguageType{
		LANGUAGES_ENGLISH(0),
		LANGUAGES_SPANISH(1),
		LANGUAGES_ITALIAN(2),
		LANGUAGES_FRENCH(3),
		LANGUAGES_GERMAN(4),
		LANGUAGES_JAPANESE(5),
		LANGUAGES_CHINESE(6),
		LANGUAGES_CHINESESIMP(7),
		LANGUAGES_KOREAN(8),
		LANGUAGES_PORTUGUESE(9),
		LANGUAGES_RUSSIAN(10)
            ;

		private final int number;
		LanguageType(int number){
			this.number = number;
		}
		public int getNumber(){return this.number;}
	}

	/**
	 * Reads a static int field named resName from class c. Returns -1 when the field is missing or
	 * unreadable.
	 */
	public static int getResId(String resName, Class<?> c) {

		try {
			Field idField = c.getDeclaredField(resName);
			// The null receiver works only for static fields. An instance field, a private one, or
			// a type not convertible to int throws, and the catch turns that into -1.
			return idField.getInt(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return -1;
	}


	/**
	 * Copies in 1024-byte chunks and deletes the source only after both streams are closed. Any
	 * failure is logged and not thrown; the result tells whether the copy was made.
	 */
	public static boolean moveFile(String inputPath, String outputPath) {

		try {

			//Create the parent directory if needed
			File dir = new File(outputPath).getParentFile();
			// The result of mkdirs is not checked; if the directory is still missing, opening the
			// output throws and the method returns false.
			if (dir != null && !dir.exists()){
				dir.mkdirs();
			}

			// FileOutputStream truncates an existing target, so the destination ends up a
			// byte-for-byte copy of the source.
			try (InputStream in = new FileInputStream(inputPath); OutputStream out = new FileOutputStream(outputPath)) {
				byte[] buffer = new byte[1024];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}

				// write the output file
				out.flush();
			}

			// delete the original file
			(new File(inputPath)).delete();
			return true;


		}

		catch (FileNotFoundException fnfe1) {
			// Both catches log and fall through to the false return.
			Log.e(TAG, fnfe1.getMessage());
		}

		catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return false;
	}


	////////////for Cloud save
	public static double saveCommitSnapshot(final SnapshotsClient snapClient, final Snapshot snapshot, byte[] byteData) {
		try {
			snapshot.getSnapshotContents().writeBytes(byteData);

			SnapshotMetadataChange.Builder builder = new SnapshotMetadataChange.Builder().fromMetadata(snapshot.getMetadata());
			// cloudPullFile parses this string back into cloudSaveModification.
			builder.setDescription(localSaveModification + "");
			Task<SnapshotMetadata> commitTask = snapClient.commitAndClose(snapshot, builder.build());

			commitTask.addOnCompleteListener(new OnCompleteListener<SnapshotMetadata>() {
				@Override
				public void onComplete(Task<SnapshotMetadata> task) {
					if (task.isSuccessful()) {
						Log.i(TAG, "Cloud save successful!");
						cloudSaveModification = localSaveModification;
					} else {
						Log.i(TAG, "Error committing");
					}
				}
			});

		} catch (Exception e) {
			Log.i(TAG, "Error saving");
		}

		return 0;
	}

	/**
	 * Resolves by choosing the conflicting snapshot; the resolve can itself report a new conflict,
	 * which the listener handles.
	 */
	public static void saveResolveSnapshot(final SnapshotsClient snapClient, SnapshotsClient.DataOrConflict<Snapshot> result, final byte[] byteData, final int retryCount) {
		SnapshotsClient.SnapshotConflict conflict = result.getConflict();
		final Snapshot resolveSnapshot = conflict.getConflictingSnapshot();
		String conflictId = conflict.getConflictId();

		Task<SnapshotsClient.DataOrConflict<Snapshot>> task = snapClient.resolveConflict(conflictId, resolveSnapshot);
		task.addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
			@Override
			public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
				if (task.isSuccessful()) {
					SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();

					// Trace: a call with retryCount 0 that conflicts again recurses with 1, then
					// with 2; at 2 the branch below logs and no commit happens.
					if (retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES) {
						// Recursively attempt again
						if (result.isConflict()) {
							saveResolveSnapshot(snapClient, result, byteData, retryCount + 1);
						} else {
							Log.i(TAG, "Conflict resolved");
							saveCommitSnapshot(snapClient, result.getData(), byteData);
						}
					} else {
						Log.i(TAG, "Conflict resolved");
					}
				} else {
					Log.i(TAG, "Error conflict resolve: " + task.getException());
				}
			}
		});
	}

	/**
	 * Skips when cloud use is off or a pull is running; otherwise it reads the whole file and
	 * hands the bytes to the commit or resolve path once the open finishes.
	 */
	public static void saveToCloud(final String filepath){
		if(MainActivity.self.getPreferences(Context.MODE_PRIVATE).getBoolean(StringDecoder.decode(1333), true)) {
			Log.i(TAG, "Going to save to cloud...");
			if (loadingCloudSave) {
				Log.i(TAG, "Cannot save to cloud, it is already loading from cloud");
				return;
			}

			File saveFile = new File(filepath);
			// lastModified and length return 0 for a missing file, giving a timestamp of 0 and an
			// empty byte array.
			localSaveModification = saveFile.lastModified();
			Log.i(TAG, "File exists: " + saveFile.exists() + " " + filepath + " Last modified local: " + localSaveModification);
			int size = (int) saveFile.length();
			byte[] bytes = new byte[size];
			try (BufferedInputStream buf = new BufferedInputStream(new FileInputStream(saveFile))) {
				// Reads into an array sized from the file length; the read errors are only logged,
				// and the upload still goes ahead with the array as it stands.
				buf.read(bytes, 0, bytes.length);
			} catch (FileNotFoundException e) {
				Log.i(TAG, "File not found");
			} catch (IOException e) {
				Log.i(TAG, "IO error");
			}

			try {
				final SnapshotsClient snapClient = Games.getSnapshotsClient(MainActivity.self, MainActivity.signedInAccount);
				Task<SnapshotsClient.DataOrConflict<Snapshot>> task = snapClient.open(SAVE_SLOT, true, SnapshotsClient.RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);

				task.addOnCompleteListener(new OnCompleteListener<SnapshotsClient.DataOrConflict<Snapshot>>() {
					@Override
					public void onComplete(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) {
						if (task.isSuccessful()) {
							Log.i(TAG, "Complete open!!");
							SnapshotsClient.DataOrConflict<Snapshot> result = task.getResult();
							if (result.isConflict()) {
								Log.i(TAG, "Is Conflic");
								// The listener captures bytes, so the data read above is what gets
								// committed, even after a resolve.
								saveResolveSnapshot(snapClient, result, bytes, 0);
							} else {
								Log.i(TAG, "To commit");
								saveCommitSnapshot(snapClient, result.getData(), bytes);
							}
						} else {
							Log.i(TAG, "Cloud sync failed. Error: " + task.getException());
						}
					}
				});
			} catch (Exception e) {
				Log.i(TAG, "Error starting Google Play sync: " + e);
			}
		}else{
			Log.i(TAG, "Cloud not enabled, not saving to cloud");
		}
	}

	///////////////Controller



	public static void updateGameControllerList(View gameView){
		// Gathers the IDs of input devices whose sources include every bit of SOURCE_GAMEPAD and
		// hands them to MainLib as an int array.
		ArrayList<Integer> gameControllerDeviceIds = new ArrayList<Integer>();
		for (int deviceId : InputDevice.getDeviceIds()) {
			InputDevice dev = InputDevice.getDevice(deviceId);
			if(dev!=null && (dev.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) {
				// Device is a gamepad
				if (!gameControllerDeviceIds.contains(deviceId)) {
					gameControllerDeviceIds.add(deviceId);
				}
			}
		}

		int[] array = new int[gameControllerDeviceIds.size()];
		for(int iter=0;iter<gameControllerDeviceIds.size();iter++){
			array[iter] = gameControllerDeviceIds.get(iter);
		}

		// Sent even when empty, so MainLib always receives the current list.
		MainLib.setControllersIdList(array);

		if(gameControllerDeviceIds.size()>0) {
			Log.i(TAG, "View " + gameView.isFocusable() + " " + gameView.isFocusableInTouchMode());
			// With a controller present the view stops being focusable but stays focusable in
			// touch mode; with none, focus is left as it was and only logged.
			gameView.setFocusable(false);
			gameView.setFocusableInTouchMode(true);

		}else{
			Log.i(TAG, "View " + gameView.isFocusable() + " " + gameView.isFocusableInTouchMode());
		}

	}
}
