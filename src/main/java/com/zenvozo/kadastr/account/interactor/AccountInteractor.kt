/*
 * Carries out the account screen's work: delayed local saving of edits, loading the profile,
 * logout, saving to the server and shrinking a picked image for the avatar. Loading prefers the
 * locally saved draft over the shared account entity, so unsent edits survive. Save and logout go
 * to an AccountService, and its completions are forwarded. The only state is the pending timer for
 * the draft save.
 */
package com.zenvozo.kadastr.account.interactor

import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.zenvozo.kadastr.account.entity.AccountEntity
import com.zenvozo.kadastr.account.entity.AccountError
import com.zenvozo.kadastr.account.entity.AccountViewData
import com.zenvozo.kadastr.account.entity.createViewData
import com.zenvozo.kadastr.account.service.TempAccountService
import com.zenvozo.kadastr.account.service.save
import com.zenvozo.kadastr.login.service.AccountService

import java.io.File
import java.util.Timer
import java.util.TimerTask

/**
 * Логика взаимодействия для модуля учётной записи.
 */
class AccountInteractor: IAccountInteractor
{
    //region private models
    /** Таймер задержки сохранения временных данных  */
    private var _timer: Timer? = null

    /** Сервис для выхода и сохранения данных пользователя */
    val loginService = AccountService()
    //endregion

    //region temp data saving
    /// Сохранение данных клиента по таймеру. Задержка 2 секунды.
    override fun accountInteractorSaveTempData(data: AccountViewData?)
    {
        data ?: return
        // Cancelling the previous timer leaves only the last of several calls made within 2
        // seconds. data is held by reference, so edits made after the call are the ones saved.
        _timer?.cancel()
        _timer = Timer("AccountInteractor.Timer", true)
        _timer?.schedule(
                object : TimerTask()
                {
                    override fun run()
                    {
                        // The write is handed to a new thread, so the timer thread is freed at
                        // once.
                        Thread(Runnable{
                            TempAccountService().save(data)
                        }).start()
                    }
                },
                2000
        )
    }
    //endregion

    //region data loading
    override fun accountInteractorLoadData(completion: (AccountViewData?)->Unit)
    {
        val tempData = TempAccountService().load()
        if (tempData != null)
        {
            completion(tempData)
            return
        }

        completion(AccountEntity.GetShared().createViewData())
    }
    //endregion

    //region request methods
    override fun accountInteractorLogout(completion: (String?)->Unit)
    {
        loginService.logout { err ->
            completion(err)
        }
    }

    override fun accountInteractorSave(data: AccountViewData, completion: (AccountViewData?, AccountError?)->Unit)
    {
        return loginService.save(data, completion);
    }
    //endregion

    //region avatar creation
    override fun accountInteractorCreateAvatar(file: File): Bitmap
    {
        val maxSize: Int = 540
        var resultBitmap = BitmapFactory.decodeFile(file.absolutePath)

        // Уменьшаются только изображения больше 1440 x 1440 пикселей
        if (resultBitmap.width * resultBitmap.height <= 2073600)
        {
            return resultBitmap
        }

        val width: Int
        val height: Int
        // The longer side becomes 540 and the other keeps the ratio: 3000 x 2000 gives 540 x 360,
        // and a square image takes the else branch, giving 540 x 540.
        if (resultBitmap.width > resultBitmap.height)
        {
            width = maxSize
            height = (maxSize.toDouble() * resultBitmap.height / resultBitmap.width).toInt()
        }
        else
        {
            height = maxSize
            width = (maxSize.toDouble() * resultBitmap.width / resultBitmap.height).toInt()
        }

        resultBitmap = Bitmap.createScaledBitmap(resultBitmap, width, height, true)

        return resultBitmap
    }
    //endregion
}
