package com.fennonex.fiji.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fennonex.fiji.data.api.AuthApi
import com.fennonex.fiji.domain.auth.AuthManager
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

class AuthViewModel(
    private val authApi: AuthApi,
    private val authManager: AuthManager
) : ViewModel() {

    // Phone input state
    private val _phoneNumber = MutableStateFlow("")
    val phoneNumber: StateFlow<String> = _phoneNumber.asStateFlow()

    private val _isLoadingPhone = MutableStateFlow(false)
    val isLoadingPhone: StateFlow<Boolean> = _isLoadingPhone.asStateFlow()

    private val _phoneError = MutableStateFlow<String?>(null)
    val phoneError: StateFlow<String?> = _phoneError.asStateFlow()

    // Code verification state
    private val _code = MutableStateFlow("")
    val code: StateFlow<String> = _code.asStateFlow()

    private val _isLoadingCode = MutableStateFlow(false)
    val isLoadingCode: StateFlow<Boolean> = _isLoadingCode.asStateFlow()

    private val _codeError = MutableStateFlow<String?>(null)
    val codeError: StateFlow<String?> = _codeError.asStateFlow()

    // Navigation and UI state
    private val _showCodeVerification = MutableStateFlow(false)
    val showCodeVerification: StateFlow<Boolean> = _showCodeVerification.asStateFlow()

    // Countdown until the code can be resent
    private val _timeRemaining = MutableStateFlow(60)
    val timeRemaining: StateFlow<Int> = _timeRemaining.asStateFlow()

    private var timerJob: Job? = null

    // Store code length from API response
    private val _codeLength = MutableStateFlow(4)
    val codeLength: StateFlow<Int> = _codeLength.asStateFlow()

    /**
     * Update phone number input
     */
    fun updatePhoneNumber(phone: String) {
        _phoneNumber.value = phone
        _phoneError.value = null
    }

    /**
     * Send confirmation code to phone number
     */
    fun sendCode(onSuccess: () -> Unit) {
        viewModelScope.launch {
            try {
                _isLoadingPhone.value = true
                _phoneError.value = null

                // Validate phone number
                val cleanedPhone = _phoneNumber.value.filter { it.isDigit() }
                // Non-digits are stripped first, so "(912) 345-67-89" becomes "9123456789" and
                // passes. An input with the country code, such as "+7 912 345 67 89", keeps 11
                // digits and is rejected.
                if (cleanedPhone.length != 10) {
                    _phoneError.value = "Введите корректный номер телефона"
                    // Returning here still runs the finally block, so the phone loading flag is
                    // always cleared.
                    return@launch
                }

                // Send request with formatted phone
                val fullPhone = "7$cleanedPhone"
                // A 7 is put in front of the 10 cleaned digits to make an 11-digit number, e.g.
                // "79123456789".
                val response = authApi.sendConfirmationCode(fullPhone)

                // Update UI state
                _codeLength.value = response.codeLength
                // The countdown starts from the server's retry timeout, not from the default of
                // 60.
                _timeRemaining.value = response.retryTimeout
                _showCodeVerification.value = true

                // Start countdown timer
                startTimer()

                // This is reached only after the request succeeds and the code screen state is
                // set. A validation failure or an exception skips it.
                onSuccess()
            } catch (e: Exception) {
                _phoneError.value = "Не удалось отправить код: ${e.message}"
            } finally {
                _isLoadingPhone.value = false
            }
        }
    }

    /**
     * Update confirmation code input
     */
    fun updateCode(newCode: String) {
        // Allow only digits
        if (newCode.all { it.isDigit() } && newCode.length <= _codeLength.value) {
            // Input with a non-digit or longer than the current code length is dropped, and the
            // previous value stays. An empty string passes, so clearing the field works.
            _code.value = newCode
            _codeError.value = null
        }
    }

    /**
     * Verify the confirmation code
     */
    fun confirmCode(onShowSuccess: () -> Unit, onNavigate: () -> Unit) {
        viewModelScope.launch {
            try {
                _isLoadingCode.value = true
                _codeError.value = null

                // Validate code length
                if (_code.value.length != _codeLength.value) {
                    // The message uses the length the server reported, 4 until a code has been
                    // sent.
                    _codeError.value = "Введите код из ${_codeLength.value} цифр"
                    return@launch
                }

                // Verify code with API, for the same cleaned number the code was sent to
                val fullPhone = "7${_phoneNumber.value.filter { it.isDigit() }}"
                val response = authApi.verifyConfirmationCode(fullPhone, _code.value)

                // Log in user
                authManager.login(response.token, response.userId)

                // Show success message
                onShowSuccess()

                // Small delay before navigation
                delay(800)

                // Navigate away
                onNavigate()

                // Reset state
                reset()

            } catch (e: Exception) {
                // A cancelled check (the sheet went away) is no wrong code.
                if (e is CancellationException) throw e
                // Every failure, including a network error, shows the same wrong-code message.
                _codeError.value = "Неверный код. Попробуйте еще раз"
                // Clear invalid code
                delay(300)
                // The entered code is cleared 300 ms after the error appears.
                _code.value = ""
            } finally {
                _isLoadingCode.value = false
            }
        }
    }

    /**
     * Resend confirmation code
     */
    fun resendCode() {
        viewModelScope.launch {
            try {
                _isLoadingCode.value = true
                _codeError.value = null

                val fullPhone = "7${_phoneNumber.value.filter { it.isDigit() }}"
                val response = authApi.sendConfirmationCode(fullPhone)

                // Reset timer
                _timeRemaining.value = response.retryTimeout
                startTimer()

                // Clear code input
                _code.value = ""
                _codeError.value = null

            } catch (e: Exception) {
                _codeError.value = "Не удалось отправить код повторно"
            } finally {
                _isLoadingCode.value = false
            }
        }
    }

    /**
     * Start countdown timer, one tick per second
     */
    private fun startTimer() {
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            // Each call replaces the running loop, so the time drops one per second. The loop ends
            // once the value reaches 0, or immediately if the timeout is 0 or less.
            while (_timeRemaining.value > 0) {
                delay(1000)
                _timeRemaining.value -= 1
            }
        }
    }

    /**
     * Reset all state
     */
    fun reset() {
        _phoneNumber.value = ""
        _code.value = ""
        _phoneError.value = null
        _codeError.value = null
        _showCodeVerification.value = false
        _isLoadingPhone.value = false
        _isLoadingCode.value = false
        // This restores the default of 60, not the last timeout from the server.
        _timeRemaining.value = 60
    }

    /**
     * Go back to phone input
     */
    fun backToPhoneInput() {
        // The phone number is kept, so the user can edit it and send again.
        _showCodeVerification.value = false
        _code.value = ""
        _codeError.value = null
    }
}
