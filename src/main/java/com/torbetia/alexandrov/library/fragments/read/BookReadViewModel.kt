/*
 * Runs a one-shot reading countdown and exposes its final values as LiveData, next to a flag for
 * an open ad. startTimer marks startedTimer and launches a coroutine that decrements once per
 * second and clears the flag at zero. onCleared cancels that job.
 */
package com.torbetia.alexandrov.library.fragments.read

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class BookReadViewModel : ViewModel() {
    var startedTimer = false

    private val mutableCoundownTimerValue: MutableLiveData<Int> = MutableLiveData<Int>()
    var countdownTimerValue: LiveData<Int> = mutableCoundownTimerValue

    var adOpened = MutableLiveData(false)

    private var job: Job = Job()

    fun startTimer(timerValue: Int) {
        // Shadows the parameter so the coroutine can decrement its own copy.
        var timerValue = timerValue
        startedTimer = true

        // Counts down once per second; only the last five values are published.
        job = CoroutineScope(Dispatchers.IO).launch(Dispatchers.Main) {
            // A zero or negative start publishes nothing and only resets the flag.
            if (timerValue <= 0) startedTimer = false
            else {
                delay(1000)
                // With startTimer(7), the first decrement gives 6, which is not posted. After that
                // 5 down to 0 are posted, and the loop ends about seven seconds in.
                while (true) {
                    --timerValue
                    if (timerValue <= 5) {
                        mutableCoundownTimerValue.postValue(timerValue)
                    }
                    if (timerValue <= 0) {
                        startedTimer = false
                        break
                    }
                    delay(1000)
                }
            }
        }
    }

    override fun onCleared() {
        // Stops a running countdown so it cannot post after the ViewModel is discarded.
        job.cancel()
        super.onCleared()
    }
}
