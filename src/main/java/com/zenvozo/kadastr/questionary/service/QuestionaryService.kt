package com.zenvozo.kadastr.questionary.service

import com.google.gson.Gson
import com.zenvozo.kadastr.account.decommon.photo.DEMainThread
import com.zenvozo.kadastr.core.server.Utilities
import com.zenvozo.kadastr.login.service.AccountService
import com.zenvozo.kadastr.questionary.entity.QuestionsContent
import com.zenvozo.kadastr.questionary.entity.QuestionsResult
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException

/**
 * The questionnaire of the account host: GET loads it, POST sends the answered content back.
 */
class QuestionaryService {
    private val _url = AccountService.getHost() + "/egrn/questionary"

    /** Always completes on the main thread; with no content when loading failed. */
    fun loadQuestions(completion: (QuestionsResult) -> Unit) {
        Utilities.createProxyClient().newCall(Request.Builder().url(_url).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                DEMainThread.getInstance().post { completion(QuestionsResult()) }
            }

            override fun onResponse(call: Call, response: Response) {
                val result = try {
                    if (response.isSuccessful) Gson().fromJson(response.body()?.string(), QuestionsResult::class.java) else null
                } catch (e: Exception) {
                    null
                }
                DEMainThread.getInstance().post { completion(result ?: QuestionsResult()) }
            }
        })
    }

    /** Sends the content with its items' selections; the answer is not awaited. */
    fun sendAnswers(content: QuestionsContent) {
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), Gson().toJson(content))
        Utilities.createProxyClient().newCall(Request.Builder().url(_url).post(body).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {}
            override fun onResponse(call: Call, response: Response) = response.close()
        })
    }
}
