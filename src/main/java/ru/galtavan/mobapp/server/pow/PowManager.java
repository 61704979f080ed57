/*
 * Finds a proof-of-work key through native code in the proofOfWork library, which the static block
 * loads when the class initializes. getPowKey passes the task's allowed, base and hash strings to
 * a single-threaded search on one-processor devices, and otherwise to a threaded search with one
 * thread per processor. It returns null for a null task.
 */
package ru.galtavan.mobapp.server.pow;

import java.util.concurrent.TimeUnit;

import ru.galtavan.mobapp.model.FindHashTask;
import ru.galtavan.mobapp.util.Logger;

public class PowManager
{
	static {
		System.loadLibrary("proofOfWork");
	}
	public String getPowKey(FindHashTask task)
	{
		String resultKey = null;
		if (task != null)
		{
			long start = System.currentTimeMillis();

			int availableCpuNum = Runtime.getRuntime().availableProcessors();

			if (availableCpuNum == 1)
			{
				resultKey = findHashNormal(task.getAllowed(), task.getBase(), task.getHash());

			}
			else
			{
				resultKey = findHashParallel(task.getAllowed(), task.getBase(), task.getHash(), availableCpuNum);
			}

			long finish = System.currentTimeMillis();
			long timeElapsed = finish - start;
			// toSeconds truncates, so an elapsed time of 1999 ms is logged as "1s".
			Logger.logD("ProofOfWork", "find hash for " + TimeUnit.MILLISECONDS.toSeconds(timeElapsed) + "s");
		}

		return resultKey;
	}

	// Функция для поиска проверочного ключа
    private native String findHashNormal(String allowed, String base, String targetHash);

    // Функция для поиска проверочного ключа по нескольким потокам
    private native String findHashParallel(String allowed, String base, String targetHash, int numThreads);
}
