package com.velrilia.andTest;

import android.content.Context;
import android.os.SystemClock;

import com.velrilia.andInfo.R;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CpuInfo
{
	/**
	 * Per-core values in MHz, indexed by core, with room for at most 16 cores. Zero or less means
	 * not yet read.
	 */
	public static int[] maxFreqs = new int[16];
	public static int[] minFreqs = new int[16];
	public static String cpuInfo = ""; 							// html list of core groups with their frequency range
	public static String coreSummary = ""; 						// <count>x <max> <model>, one line per cluster
	/**
	 * Stays -99999 until describeCores has counted the clusters.
	 */
	public static int clusterCount = -99999; 					// number of core clusters
	public static String[] coreModels = new String[16];

	private List<FreqTime> deltas = new ArrayList<FreqTime>();
	private Context context;

	public class FreqTime implements Comparable
	{
		public int freq = 0;
		public long time = 0;

		public FreqTime(int freq, long time)
		{
			this.freq = freq;
			this.time = time;
		}

		public int compareFreq(FreqTime ft)
		{
			return (Integer.compare(freq, ft.freq));
		}

		@Override
        public int compareTo(Object arg0) {
                return (compareFreq((FreqTime) arg0));
        }
	}

	class FreqSummary
	{
		int freq = 0;
		long time = 0;
	}

	/**
	 * Returns the entry with the largest time. Because the test is >=, a tie goes to the later
	 * entry, which in a descending list is the lower frequency. An empty list gives freq -99999,
	 * and null is returned only if iteration throws.
	 */
	public FreqSummary findMostUsed(List<FreqTime> list)
	{
		try
		{
			FreqSummary summary = new FreqSummary();

			summary.freq = 0;
			summary.time = 0;

			// no points, no prize
			if(list.size() == 0)
			{
				summary.freq = -99999;
				return(summary);
			}

			int freq = 0;
			long time = 0;

			for(FreqTime ft : list)
			{
				if(ft.time >= time)
				{
					time = ft.time;
					freq = ft.freq;
				}
			}

			summary.freq = freq;
			summary.time = time;

			return(summary);
		}
		catch(Exception e)
		{
		}

		return(null);
	}

	public String describeFreqRanges(int cpus, int[] min, int[] max, boolean withHeading)
	{
		String result = "";
		String block = "";

		try
		{
			if(withHeading)
				result += String.format("%s %s: ", context.getString(R.string.cpu), context.getString(R.string.clock_frequency));

			int count = 1;

			// count changes between neighbouring cores, a changed core without bounds means no split
			for(int i = 1; i < cpus; i++)
			{
				if((min[i - 1] != min[i] && min[i] > 0) || (max[i - 1] != max[i] && max[i] > 0))
				{
					if(min[i] != 0 && max[i] != 0)
						count++;
					else
					{
						count = 1;
						break;
					}
				}
			}

			String bounds;

			if(min[0] != 0 && max[0] != 0)
			{
				if(count > 1)
					bounds = "[" + formatFreq(min[0]) + " - " + formatFreq(max[0]) + "]";
				else
					bounds = formatFreq(min[0]) + " - " + formatFreq(max[0]);
			}
			else
				bounds = String.format((count > 1) ? "[%s]" : "%s", context.getString(R.string.unknown));

			// simple? all the same? yes, use the bounds and outta here...
			if(count <= 1)
			{
				block = bounds;
			}
			else
			{
				boolean first = false;
				boolean changed = false;

				int i = 0;
				int u = 0;

				// Emits one line per run of equal bounds. For example, min {300,300,600,600} gives
				// "CPU 0-1: [..]" and "CPU 2-3: [..]" joined by "<br>\n".
				for(i = 1; i < cpus; i++)
				{
					// stop if different from previous
					if(min[i - 1] != min[i] || max[i - 1] != max[i])
					{
						if(first)
							block += "<br>\n";

						block += String.format("%s %d-%d: %s", context.getString(R.string.cpu), u, i - 1, bounds);

						// get new bounds
						if(min[i] != 0 && max[i] != 0)
						{
							bounds = "[" + formatFreq(min[i]) + " - " + formatFreq(max[i]) + "]";
						}
						else
						{
							bounds = String.format("[%s]", context.getString(R.string.unknown));
						}

						// move pointer
						u = i;
						changed = true;
						first = true;
					}
				}

				// append info
				if(changed)
				{
					if(first)
						block += "<br>\n";

					block += String.format("%s %d-%d: %s", context.getString(R.string.cpu), u, i - 1, bounds);
				}
			}
		}
		catch(Exception e)
		{
		}

		// cpu info
		cpuInfo = block;

		return(result + block);
	}

	public String describeCores(int cpus, int[] min, int[] max, String[] sibling, String[] model, boolean withHeading)
	{
		String result = "";
		String block = "";

		boolean lookUpModels = true;

		try
		{
			if(model != null && model[0].length() > 0)
			{
				// the model already names the core layout, no need to look up models
				String lmodel = model[0].toLowerCase();
				// A model naming its core count is used as is, so per-core models and coreSummary
				// are not built.
				if(lmodel.contains("dual") || lmodel.contains("quad") || lmodel.contains("octa") || lmodel.contains("deca"))
					lookUpModels = false;
			}
		}
		catch (Exception e)
		{
			lookUpModels = true;
		}

		try
		{
			// opening
			if(withHeading)
				result = String.format("%s %s: ", context.getString(R.string.cpu), context.getString(R.string.clock_frequency));

			int u = 1;
			boolean first = false;
			boolean remaining = false;

			// count clusters
			for(int i = 1; i < cpus; i++)
			{
				if(sibling[i].equals(sibling[i - 1]) == false)
					u++;
			}

			clusterCount = u;

			String bounds;

			if(min[0] != 0 && max[0] != 0)
				if(u > 1)
					bounds = formatFreq(min[0]) + " - " + formatFreq(max[0]);
				else
					bounds = formatFreq(min[0]) + " - " + formatFreq(max[0]);
			else
				bounds = String.format("%s", (u > 1) ? context.getString(R.string.unknown) : context.getString(R.string.unknown));

			// model of the first cluster, falling back to the given model
			if(lookUpModels)
			{
				try
				{
					coreModels[0] = readCpuModel(0);
					if(coreModels[0].length() == 0 && model != null && model[0].length() > 0)
						coreModels[0] = model[0];
				}
				catch(Exception e)
				{
				}
			}

			if(u > 1)
			{
				int s = 0;

				// one line per cluster
				for(int i = 1; i < cpus; i++)
				{
					// stop if different from previous
					if(sibling[i].equals(sibling[i - 1]) == false)
					{
						if(lookUpModels)
						{
							coreModels[i] = readCpuModel(i);
							// The model array is indexed per core, so the fallback reads the entry
							// of this cluster's first core.
							if(coreModels[i].length() == 0 && model != null && model[i].length() > 0)
								coreModels[i] = model[i];
						}

						if(remaining)
							block += "<br>\n";

						first = true;
						remaining = true;
						block += String.format("%s %s: %s", context.getString(R.string.cpu), sibling[s], bounds);

						// move pointer
						s = i;

						// get new bounds
						if(min[i] != 0 && max[i] != 0)
							bounds = formatFreq(min[i]) + " - " + formatFreq(max[i]);
						else
							bounds = String.format("%s", context.getString(R.string.unknown));
					}
					else
					{
						// duplicate, if tracking model, use previous
						if(lookUpModels)
							coreModels[i] = coreModels[i - 1];
					}
				}

				// append info
				if(remaining)
				{
					// make sure all bookended
					if(first)
						block += "<br>\n";

					block += String.format("%s %s: %s", context.getString(R.string.cpu), sibling[s], bounds);
				}
			}
			else
				block = bounds;

			// try to get model count
			try
			{
				if(lookUpModels)
				{
					String lastmodel = "";
					int i = 0;
					int u1 = 0;
					int c = 0;

					// Builds one summary line per cluster from the cluster's first core, e.g. "4x
					// 1.80GHz ARM Cortex-A53". An unknown model for any cluster drops the whole
					// summary.
					while(u1 < u)
					{
						// error
						if(coreModels[i].length() == 0)
						{
							// clear error
							lastmodel = "";
							break;
						}
						
						// so how many cores?
						c = 0;
						int i2 = i;
						
						// count siblings
						while(i2 < cpus)
						{
							// if different, break
							if(sibling[i2].equals(sibling[i]) == false)
								break;

							// otherwise track
							c++;
							i2++;
						}

						if(c > 0 && coreModels[i].length() > 0 && max[i] > 0)
						{
							if(lastmodel.length() == 0)
								lastmodel = String.format("%dx %s %s", c, formatFreq(max[i]), coreModels[i]);
							else
								lastmodel += "<br>\n" + String.format("%dx %s %s", c, formatFreq(max[i]), coreModels[i]);
						}
						else
						if(coreModels[i].length() > 0)
						{
							if(lastmodel.length() == 0)
								lastmodel = String.format("%s", coreModels[i]);
							else
								lastmodel += "<br>\n" + String.format("%s", coreModels[i]);
						}

						// next counter
						u1++;

						// next block start
						i = i2;
					}

					// coreSummary keeps its previous value when no line could be built.
					if(lastmodel.length() > 0)
						coreSummary = lastmodel;
				}
			}
			catch(Exception e)
			{
				coreSummary = "";
			}
		}
		catch(Exception e)
		{
		}

		// cpu info
		cpuInfo = block;

		// return
		return(result + block);
	}

	public String summarizeCpus(int cpuCount, String[] models)
	{
		try
		{
			// skip?
			if(cpuInfo.length() != 0)
				return(cpuInfo);

			// local storage, no siblings read yet
			String[] sib = new String[16];
			Arrays.fill(sib, "");

			int c = 0;
			int min = 0;
			int max = 0;

			for(c = 0; c < cpuCount && c < 16; c++)
			{
				try
				{
					if(minFreqs[c] <= 0 || maxFreqs[c] <= 0 || sib[c].length() == 0)
					{
						// The cpuinfo files are in kHz; dividing by 1000 stores MHz, which is what
						// formatFreq expects (1800000 becomes 1800).
						minFreqs[c] = readMinFreq(c) / 1000;
						maxFreqs[c] = readMaxFreq(c) / 1000;
						sib[c] = readCoreSiblings(c);

						// bounds check, index is a dummy
						if(minFreqs[c] > 0 && maxFreqs[c] > 0 && sib[c].length() > 0)
						{
							// A sibling range such as "0-3" lets this one core's reading fill
							// every core in that range, so the other cores need no reads of their
							// own.
							Matcher m = Pattern.compile("([0-9]-[0-9])").matcher(sib[c]);
							if(m.find() == true)
							{
								m = Pattern.compile("([0-9])").matcher(sib[c]);
								if(m.find())
								{
									min = Integer.parseInt(m.group(1));
									if (min >= 0 && min < cpuCount)
									{
										if (m.find())
										{
											max = Integer.parseInt(m.group(1));

											// range?
											if (max > min && max < cpuCount && min <= c && c <= max)
											{
												for(int i = min; i <= max; i++)
												{
													// value check
													if (i >= cpuCount || i >= 16)
														break;

													// no need to reset the dummy
													if (i == c)
														continue;

													minFreqs[i] = minFreqs[c];
													maxFreqs[i] = maxFreqs[c];
													sib[i] = sib[c];
												}
											}
										}
									}
								}
							}
						}
					}
				}
				catch(Exception e)
				{
				}
			}

			// all done? lets loop through all cores for simplicity
			// if we have a match, copy over this info to all the zeroes
			// then keep going
			boolean complete = false;

			try
			{
				// move and copy
				for(c = 0; c < cpuCount && c < 16; c++)
				{
					if(sib[c].length() == 0)
					{
						// check both sides and pick a value from either side
						if(c - 1 >= 0 && isCpuInRange(c, sib[c - 1]))
						{
							sib[c] = sib[c - 1];
						}
						else
						if(c + 1 < cpuCount && isCpuInRange(c, sib[c + 1]))
						{
							sib[c] = sib[c + 1];
						}
					}
				}

				// move and copy, reverse
				for(c = cpuCount - 1; c >= 0 && c < 16; c--)
				{
					if(sib[c].length() == 0)
					{
						// check both sides and pick a value from either side
						if(c - 1 >= 0 && isCpuInRange(c, sib[c - 1]))
						{
							sib[c] = sib[c - 1];
						}
						else
						if(c + 1 < cpuCount && isCpuInRange(c, sib[c + 1]))
						{
							sib[c] = sib[c + 1];
						}
					}
				}
			}
			catch(Exception e)
			{
			}

			// check completion here
			complete = true;

			for(c = 0; c < cpuCount && c < 16; c++)
			{
				if(sib[c].length() == 0)
				{
					complete = false;
					break;
				}
			}

			if(complete == false)
			{
				// loop through each possible sibling line looking for ranges
				for(int i = 0; i < cpuCount && i < 16; i++)
				{
					String sTarget = sib[i];

					Pattern p = Pattern.compile("[0-9]+");
					Matcher m = p.matcher(sTarget);

					// look for core first...
					if(m.find() == true)
					{
						int start = Integer.parseInt(m.group());
						if(m.find())
						{
							int end = Integer.parseInt(m.group());

							if(start == i && start <= end && end < cpuCount && end < 16)
							{
								// inline cleanup
								for(int s = start + 1; s <= end && s < 16; s++)
								{
									// make sure not being overwritten
									if(sib[s].length() == 0)
										sib[s] = sib[i];
								}

								// increment
								i = end;
							}
						}
					}
				}

				// look for zeroes, a little the same as above
				complete = true;

				for(c = 0; c < cpuCount && c < 16; c++)
				{
					if(sib[c].length() == 0)
					{
						complete = false;
						break;
					}
				}
			}

			// ok...complete or did we get lucky
			if(complete == false)
			{
				// get simple summary
				cpuInfo = describeFreqRanges(cpuCount, minFreqs, maxFreqs, false);
			}
			else
			{
				// thankfully, complete
				cpuInfo = describeCores(cpuCount, minFreqs, maxFreqs, sib, models, false);

				// failed?
				if(cpuInfo.length() == 0)
				{
					// get simple summary
					cpuInfo = describeFreqRanges(cpuCount, minFreqs, maxFreqs, false);
				}
			}
		}
		catch(Exception e)
		{
		}

		return(cpuInfo);
	}

	/**
	 * Maps the lowercase name matched in a uevent to a display name, returning "" for anything not
	 * listed.
	 */
	public String cortexDisplayName(String model)
	{
		try
		{
			if(model.equals("cortex-a5"))
				return("ARM Cortex-A5");
			else
			if(model.equals("cortex-a7"))
				return("ARM Cortex-A7");
			else
			if(model.equals("cortex-a8"))
				return("ARM Cortex-A8");
			else
			if(model.equals("cortex-a9"))
				return("ARM Cortex-A9");
			else
			if(model.equals("cortex-a12"))
				return("ARM Cortex-A12");
			else
			if(model.equals("cortex-a15"))
				return("ARM Cortex-A15");
			else
			if(model.equals("cortex-a35"))
				return("ARM Cortex-A35");
			else
			if(model.equals("cortex-r4"))
				return("ARM Cortex-R4");
			else
			if(model.equals("cortex-r5"))
				return("ARM Cortex-R5");
			else
			if(model.equals("cortex-a53"))
				return("ARM Cortex-A53");
			else
			if(model.equals("cortex-a57"))
				return("ARM Cortex-A57");
			else
			if(model.equals("cortex-a72"))
				return("ARM Cortex-A72");
			else
			if(model.equals("cortex-a73"))
				return("ARM Cortex-A73");
		}
		catch(Exception e)
		{
		}

		return("");
	}

	public List<FreqTime> readTimeInState(int cpu)
	{
		// data in units of 10ms...so how long after boot
		List<FreqTime> list = new ArrayList<FreqTime>();
		BufferedReader reader = null;

		try
		{
			// The kernel reports each line as "<frequency in kHz> <time in 10 ms units>"; a line
			// without two space-separated numbers ends reading with the entries parsed so far.
			reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu" + cpu + "/cpufreq/stats/time_in_state"));

			for(String line; (line = reader.readLine()) != null;)
			{
				String split[] = line.split(" ");

				// convert, stored as KHz
				int freq = Integer.parseInt(split[0]);
				long time = Long.parseLong(split[1]);

				// put into list
				list.add(new FreqTime(freq, time));
			}
		}
		catch(IOException e)
		{
		}
		finally
		{
			if(reader != null)
				try { reader.close(); } catch(IOException e) { return(list); }
		}

		// time spent in deep sleep is not counted by the kernel,
		// so account for it as frequency 0
		long diff = SystemClock.elapsedRealtime() - SystemClock.uptimeMillis();
		try { diff /= 10; } catch(Exception e) { }

		// append this to the list
		try { list.add(new FreqTime(0, diff)); } catch(Exception e) { }

		// sort, useful for dupe cases and will put 0 freq up top if skewed
		try { Collections.sort(list, Collections.reverseOrder()); } catch(Exception e) { }

		// go
		return(list);
	}

	/**
	 * Only frequencies present in both lists produce a delta, in the order of bigger. The returned
	 * list is the shared deltas field, so the next call clears it under any caller still holding
	 * it.
	 */
	public List<FreqTime> subtractTimeInState(List<FreqTime> bigger, List<FreqTime> smaller)
	{
		// clear
		try
		{
			deltas.clear();

			for(FreqTime big : bigger)
			{
				for(FreqTime small : smaller)
				{
					if(big.freq == small.freq)
					{
						deltas.add(new FreqTime(big.freq, big.time - small.time));
						break;
					}
				}
			}
		}
		catch(Exception e)
		{
		}

		return(deltas);
	}

	public void setContext(Context context)
	{
		this.context = context;
	}

	boolean isCpuInRange(int cpu, String sibling)
	{
		try
		{
			int min = 0;
			int max = 0;
			
			if(sibling.length() == 0)
				return(false);
			
			// Reads the first two single digits as the bounds, so "4-7" accepts cores 4 to 7. A
			// string with no digit-dash-digit range is never a match.
			Pattern p = Pattern.compile("([0-9]-[0-9])");
			Matcher m = p.matcher(sibling);

			// check for range
			if(m.find())
			{
				p = Pattern.compile("([0-9])");
				m = p.matcher(sibling);
				
				if(m.find())
				{
					min = Integer.parseInt(m.group(1));
					if(m.find())
					{
						max = Integer.parseInt(m.group(1));
						
						if(min <= cpu && cpu <= max)
							return(true);
					}
				}
			}
		}
		catch(Exception e)
		{
		}
		
		return(false);
	}

	// current frequency, 0 if the file can't be read, -99999 if the last reading is out of range
	public int readCurFreq(int cpu)
	{
		int freq = 0;
		BufferedReader reader = null;

		try
		{
			reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu" + cpu + "/cpufreq/scaling_cur_freq"));

			int value = -99999;

			// Only the last line read counts. Values above 8000000 kHz or below 0 give -99999.
			for(String line; (line = reader.readLine()) != null;)
			{
				String split[] = line.split(" ");
				value = Integer.parseInt(split[0]);

				// anything outside this range is a bad reading
				if(value < 0 || value > 8000000)
					value = -99999;
			}

			freq = value;
		}
		catch(IOException e)
		{
		}
		finally
		{
			if(reader != null)
				try { reader.close(); } catch(IOException e) { }
		}

		return(freq);
	}

	// reads the core's uevent through a cat command
	public String readCpuModel(int cpu)
	{
		String err = "";
		String out = "";

		try
		{
			Process p = Runtime.getRuntime().exec("cat /sys/devices/system/cpu/cpu" + cpu + "/uevent");

			BufferedReader ir = new BufferedReader(new InputStreamReader(p.getInputStream()));
			BufferedReader er = new BufferedReader(new InputStreamReader(p.getErrorStream()));

			String line = "";

			while((line = ir.readLine()) != null)
				out += "\n" + line;

			while((line = er.readLine()) != null)
				err += "\n" + line;

			// destroy
			p.destroy();
		}
		catch(IOException e)
		{
			return("");
		}
		catch(Exception ex)
		{
		}

		try
		{
			// The output begins with "\n" from the read loop. A cortex name is mapped through
			// cortexDisplayName, which gives "" for names outside its table.
			if(out.length() == 0)
				return("");

			// can really have 3 possibilities:
			// 1. give the actual name
			// 2. return several options
			// 3. return nothing
			String lout = out.toLowerCase();

			// what about a name maybe?
			Pattern p = Pattern.compile("cortex-[a-z]+[0-9]+[x]*");
			Matcher m = p.matcher(lout);
			if(m.find() == true)
			{
				// no need for version names...
				return(cortexDisplayName(m.group()));
			}

			// so nothing, keep the raw text if it has any "-" in it
			if(out.contains("-") == false)
				return("");
			else
				return(out);
		}
		catch(Exception e)
		{
		}

		return("");
	}

	public String readCoreSiblings(int cpu)
	{
		String err = "";
		String out = "";

		try
		{
			Process p = Runtime.getRuntime().exec("cat /sys/devices/system/cpu/cpu" + cpu + "/topology/core_siblings_list");

			BufferedReader ir = new BufferedReader(new InputStreamReader(p.getInputStream()));
			BufferedReader er = new BufferedReader(new InputStreamReader(p.getErrorStream()));

			String line = "";

			while((line = ir.readLine()) != null)
				out += "\n" + line;

			while((line = er.readLine()) != null)
				err += "\n" + line;

			// destroy
			p.destroy();
		}
		catch(IOException e)
		{
			return("");
		}
		catch(Exception ex)
		{
		}

		try
		{
			if(out.length() == 0)
				return("");

			// look for a range like 0-3
			Pattern p = Pattern.compile("([0-9]-[0-9])");
			Matcher m = p.matcher(out);

			// Returns the first digit-dash-digit range found, else the raw output if it has any
			// dash, else "".
			if(m.find())
			{
				String sibling = m.group(1);

				if(sibling.contains("-"))
					return(sibling);
			}

			if(out.contains("-") == false)
				return("");
			else
				return(out);
		}
		catch (Exception e)
		{
		}

		return("");
	}

	public int readMaxFreq(int cpu)
	{
		String err = "";
		String out = "";

		try
		{
			Process p = Runtime.getRuntime().exec("cat /sys/devices/system/cpu/cpu" + cpu + "/cpufreq/cpuinfo_max_freq");

			BufferedReader ir = new BufferedReader(new InputStreamReader(p.getInputStream()));
			BufferedReader er = new BufferedReader(new InputStreamReader(p.getErrorStream()));

			String line = "";

			while((line = ir.readLine()) != null)
				out += "\n" + line;

			while((line = er.readLine()) != null)
				err += "\n" + line;

			// destroy
			p.destroy();
		}
		catch(IOException e)
		{
			return(-99999);
		}
		catch(Exception ex)
		{
		}

		try
		{
			// Returns -99999 when the command cannot run, 0 for empty output, else the first
			// number found, in kHz.
			if(out.length() == 0)
				return(0);

			int max = 0;

			Pattern p = Pattern.compile("([0-9]+)");
			Matcher m = p.matcher(out);

			if(m.find())
				max = Integer.parseInt(m.group(1));

			return(max);
		}
		catch(Exception e)
		{
			return(-99999);
		}
	}

	public int readMinFreq(int cpu)
	{
		String err = "";
		String out = "";

		try
		{
			Process p = Runtime.getRuntime().exec("cat /sys/devices/system/cpu/cpu" + cpu + "/cpufreq/cpuinfo_min_freq");

			BufferedReader ir = new BufferedReader(new InputStreamReader(p.getInputStream()));
			BufferedReader er = new BufferedReader(new InputStreamReader(p.getErrorStream()));

			String line = "";

			while((line = ir.readLine()) != null)
				out += "\n" + line;

			while((line = er.readLine()) != null)
				err += "\n" + line;

			// destroy
			p.destroy();
		}
		catch(IOException e)
		{
			return(-99999);
		}

		try
		{
			// Same result codes as readMaxFreq: -99999 when the command cannot run, 0 for empty
			// output, else the first number in kHz.
			if(out.length() == 0)
				return(0);

			int min = 0;

			Pattern p = Pattern.compile("([0-9]+)");
			Matcher m = p.matcher(out);

			if(m.find())
				min = Integer.parseInt(m.group(1));

			return(min);
		}
		catch(Exception e)
		{
		}

		return(-99999);
	}

	public String formatFreq(int freq)
	{
		try
		{
			// The input is MHz. Below 1000 it prints as whole MHz, e.g. "600MHz"; otherwise as GHz
			// with 2 decimals, e.g. 1800 gives "1.80GHz".
			if(freq < 1000)
			{
				return(String.format("%dMHz", freq));
			}
			else
			{
				// only want 2 digits
				return(String.format("%.2fGHz", freq / 1000.0));
			}
		}
		catch(Exception e)
		{
		}

		return("");
	}
}
