/*
 * Shows the options of one two-player PK question and reports this player's first tap. The host
 * drives it in this order: setData loads a question and resets all state, then setLeftAnswer and
 * setRightAnswer mark each side's pick, setSelectedOption marks the answer, and setAnswered blocks
 * taps. Every setter except setAnswered and setOnItemClick rebinds the whole list.
 */
package com.welvozo.dnwx.ui.pk.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvozo.dnwx.R
import com.welvozo.dnwx.bean.Options

/**
 * @Description: 双人PK选项。selectedOption is the option shown as the answer; the left and right
 * marks show what this player and the opponent picked. A tap is sent once per question.
 */
class DoublePkAdapter(val context: Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val options = arrayListOf<Options>()
    private var onItemClick: ((Options) -> Unit)? = null
    /**
     * Set only from outside through setAnswered, and unlike the marks it triggers no redraw.
     */
    private var answered = false
    /**
     * Set by the first tap, so a second tap before the host reacts sends nothing; only setData
     * clears it.
     */
    private var picked = false
    private var leftAnswer: String? = null
    private var rightAnswer: String? = null

    var selectedOption: String? = null
        private set

    /**
     * Call this once per new question, because it clears picks, marks and the answer so nothing
     * from the previous question carries over.
     */
    fun setData(list: List<Options>) {
        options.clear()
        options.addAll(list)
        answered = false
        picked = false
        selectedOption = null
        leftAnswer = null
        rightAnswer = null
        notifyDataSetChanged()
    }

    fun setOnItemClick(listener: (Options) -> Unit) {
        onItemClick = listener
    }

    fun setAnswered(answered: Boolean) {
        this.answered = answered
    }

    fun setSelectedOption(option: String) {
        selectedOption = option
        notifyDataSetChanged()
    }

    fun setLeftAnswer(option: String) {
        leftAnswer = option
        notifyDataSetChanged()
    }

    fun setRightAnswer(option: String) {
        rightAnswer = option
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = options.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = options[position]
        holder.itemView.run {
            findViewById<TextView>(R.id.tv_option).text = item.option
            findViewById<TextView>(R.id.tv_content).text = item.content
            // INVISIBLE rather than GONE keeps each row's layout the same whether or not a mark
            // shows.
            findViewById<View>(R.id.tv_left).visibility = if (item.option == leftAnswer) View.VISIBLE else View.INVISIBLE
            findViewById<View>(R.id.tv_right).visibility = if (item.option == rightAnswer) View.VISIBLE else View.INVISIBLE
            // The answer row is drawn as correct; a pick of this player elsewhere as wrong.
            isSelected = item.option == selectedOption
            // Example: the answer is B and this player picked C, so row B is selected and row C is
            // activated; had the player picked B, only selected would apply.
            isActivated = item.option == leftAnswer && item.option != selectedOption
            setOnClickListener {
                // A tap after setAnswered(true), or after an earlier tap, is dropped, so
                // onItemClick runs at most once between setData calls.
                if (answered || picked) return@setOnClickListener
                // picked is set before the callback runs, so a tap arriving during it is already
                // refused.
                picked = true
                onItemClick?.invoke(item)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_double_pk_option, parent, false))

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
