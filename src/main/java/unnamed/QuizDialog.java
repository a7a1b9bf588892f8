/*
 * Runs a five-question multiple-choice quiz shown in a centred panel. setKeyPrefix sets the
 * text-key prefix and clears the five result slots. loadQuestion fetches a question, its four
 * options and its answer by key; draw paints them, and handleKey routes key presses by state. Both
 * setup calls must run before draw or handleKey, since results, questionText and options start out
 * null. A correct confirmation moves on to the next question until the fifth, which sets state 1;
 * any wrong one sets state 2, and a further FIRE press reports the outcome through
 * midlet.finishQuiz.
 */
package unnamed;

import syreRix.gameMIDlet;

import javax.microedition.lcdui.Graphics;

public final class QuizDialog {
    public gameMIDlet midlet;

    // 0 = answering, 1 = all answered correctly, 2 = wrong answer
    public byte state;

    /**
     * Start of every lookup key: question n uses prefix.Qn, its options prefix.QnA1 to
     * prefix.QnA4, and its answer prefix.An.
     */
    public String keyPrefix;

    public String questionText;

    public String[] options;

    /**
     * Must hold the 1-based option number as text, such as "3", because handleQuestionKey compares
     * it with selectedOption + 1.
     */
    public String answer;

    /**
     * 1-based question number. Its result slot is questionIndex - 1, so only 1 to 5 fit the
     * five-entry results array.
     */
    public byte questionIndex;

    // per question: 0 = unanswered, 1 = correct, 2 = wrong
    public byte[] results;

    /**
     * Highlighted option, 0 to 3. handleQuestionKey wraps it around at both ends.
     */
    public byte selectedOption;

    public int boxWidth;

    public int boxHeight;

    public QuizDialog(gameMIDlet midlet) {
        this.midlet = midlet;
    }

    /**
     * Resets only the prefix and the five result slots; state and selectedOption keep their
     * current values.
     */
    public final void setKeyPrefix(String keyPrefix) {
        this.keyPrefix = keyPrefix;
        this.results = null;
        this.results = new byte[5];
    }

    public final void loadQuestion(int questionNumber) {
        this.questionIndex = (byte) questionNumber;
        this.questionText = null;
        this.questionText = TextLookup.lookup(new StringBuffer(String.valueOf(this.keyPrefix)).append(".Q").append(questionNumber).toString());
        // Up to 13 characters, the width is 12 pixels per character plus 6, so 10 characters give
        // 126. Longer text is capped at 162, which is the 13-character width.
        if(this.questionText.length() <= 13) {
            this.boxWidth = this.questionText.length() * 12 + 6;
        } else {
            this.boxWidth = 162;
        }

        // One 12-pixel row per started 13-character line, plus 85 for the header and the four
        // 14-pixel option rows. For example, 20 characters give (1 + 1) * 12 + 85 = 109. A length
        // of exactly 13 counts as two rows.
        this.boxHeight = (this.questionText.length() / 13 + 1) * 12 + 85;
        this.options = null;
        this.options = new String[4];
        int i = 0;

        // Fills options from the keys ending A1 to A4, then loads the answer key and returns.
        while(true) {
            if(i >= 4) {
                this.answer = null;
                this.answer = TextLookup.lookup(new StringBuffer(String.valueOf(this.keyPrefix)).append(".A").append(questionNumber).toString());
                return;
            }

            this.options[i] = TextLookup.lookup(new StringBuffer(String.valueOf(this.keyPrefix)).append(".Q").append(questionNumber).append("A").append(i + 1).toString());
            ++i;
        }
    }

    public final void draw(Graphics g) {
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, GameData.screenWidth, GameData.screenHeight);
        // The panel is centred by subtracting half the box size from the screen centre. Every
        // later coordinate is an offset from its top-left corner.
        gameMIDlet.drawPanel(g, GameData.screenWidth / 2 - this.boxWidth / 2, GameData.screenHeight / 2 - this.boxHeight / 2, this.boxWidth, this.boxHeight, gameMIDlet.themeColor);

        int i;
        // A row of five status squares, spaced 12 pixels apart, along the top of the panel.
        for(i = 0; i < this.results.length; ++i) {
            this.drawResultBox(g, i);
        }

        gameMIDlet.drawSeparator(g, GameData.screenWidth / 2 - this.boxWidth / 2 + 4, GameData.screenHeight / 2 - this.boxHeight / 2 + 16, this.boxWidth - 8, gameMIDlet.themeColor);

        // question text wrapped at 13 characters per line
        for(i = 0; i < this.questionText.length() / 13 + 1; ++i) {
            // While more than 13 characters remain, a full 13-character slice is drawn; otherwise
            // the tail is drawn. The tail is empty when the length is a multiple of 13.
            if(this.questionText.length() - i * 13 > 13) {
                gameMIDlet.drawOutlinedString(g, this.questionText.substring(i * 13, i * 13 + 13), GameData.screenWidth / 2 - this.boxWidth / 2 + 4, GameData.screenHeight / 2 - this.boxHeight / 2 + 20 + i * 12 + 0, 0, 16777215, 0);
            } else {
                gameMIDlet.drawOutlinedString(g, this.questionText.substring(i * 13, this.questionText.length()), GameData.screenWidth / 2 - this.boxWidth / 2 + 4, GameData.screenHeight / 2 - this.boxHeight / 2 + 20 + i * 12 + 0, 0, 16777215, 0);
            }
        }

        gameMIDlet.drawSeparator(g, GameData.screenWidth / 2 - this.boxWidth / 2 + 4, GameData.screenHeight / 2 - this.boxHeight / 2 + 19 + (this.questionText.length() / 13 + 1) * 12 + 3, this.boxWidth - 8, gameMIDlet.themeColor);
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.setColor(gameMIDlet.themeColor - 3158064);
        // The highlight bar sits just below the lower separator and moves 14 pixels per
        // selectedOption step, lining up with the option rows drawn next.
        g.fillRect(GameData.screenWidth / 2 - this.boxWidth / 2 + 4, GameData.screenHeight / 2 - this.boxHeight / 2 + 19 + (this.questionText.length() / 13 + 1) * 12 + 4 + this.selectedOption * 14, this.boxWidth - 8, 14);

        for(i = 0; i < this.options.length; ++i) {
            gameMIDlet.drawOutlinedString(g, this.options[i], GameData.screenWidth / 2, GameData.screenHeight / 2 - this.boxHeight / 2 + 20 + (this.questionText.length() / 13 + 1) * 12 + 4 + i * 14 + 0, 17, 16777215, 0);
        }

        // State 1 overlays an all-correct banner in green; state 2 overlays a wrong-answer banner
        // in red.
        switch(this.state) {
        case 1:
            gameMIDlet.drawPanel(g, GameData.screenWidth / 2 - 48, GameData.screenHeight / 2 - 20, 96, 40, gameMIDlet.themeColor);
            gameMIDlet.drawOutlinedString(g, "~全部正确~", GameData.screenWidth / 2, GameData.screenHeight / 2 - 14 + 0, 17, '\uff00', 0);
            gameMIDlet.drawOutlinedString(g, "获得法宝金蟾剪", GameData.screenWidth / 2, GameData.screenHeight / 2 + 1 + 0, 17, '\uff00', 0);
            break;
        case 2:
            gameMIDlet.drawPanel(g, GameData.screenWidth / 2 - 40, GameData.screenHeight / 2 - 13, 80, 26, gameMIDlet.themeColor);
            gameMIDlet.drawOutlinedString(g, "~你答错了~", GameData.screenWidth / 2, GameData.screenHeight / 2 - 6 + 0, 17, 16711680, 0);
        }

    }

    /**
     * Draws one status square: a frame 11 pixels wide in themeColor plus 0x303030, then a 9-pixel
     * fill in themeColor minus 0x303030. A result of 1 adds a 5-pixel dot, 2 adds an X, and 0
     * leaves the square empty.
     */
    private void drawResultBox(Graphics g, int index) {
        g.setClip(0, 0, GameData.screenWidth, GameData.screenHeight);
        g.setColor(gameMIDlet.themeColor + 3158064);
        g.fillRect(GameData.screenWidth / 2 - this.boxWidth / 2 + 4 + index * 12, GameData.screenHeight / 2 - this.boxHeight / 2 + 4, 11, 11);
        g.setColor(gameMIDlet.themeColor - 3158064);
        g.fillRect(GameData.screenWidth / 2 - this.boxWidth / 2 + 5 + index * 12, GameData.screenHeight / 2 - this.boxHeight / 2 + 5, 9, 9);
        g.setColor(gameMIDlet.themeColor + 3158064);
        switch(this.results[index]) {
        case 1:
            g.fillRect(GameData.screenWidth / 2 - this.boxWidth / 2 + 7 + index * 12, GameData.screenHeight / 2 - this.boxHeight / 2 + 7, 5, 5);
            break;
        case 2:
            g.drawLine(GameData.screenWidth / 2 - this.boxWidth / 2 + 6 + index * 12, GameData.screenHeight / 2 - this.boxHeight / 2 + 6, GameData.screenWidth / 2 - this.boxWidth / 2 + 12 + index * 12, GameData.screenHeight / 2 - this.boxHeight / 2 + 12);
            g.drawLine(GameData.screenWidth / 2 - this.boxWidth / 2 + 6 + index * 12, GameData.screenHeight / 2 - this.boxHeight / 2 + 12, GameData.screenWidth / 2 - this.boxWidth / 2 + 12 + index * 12, GameData.screenHeight / 2 - this.boxHeight / 2 + 6);
        }

    }

    public final void handleKey(int keyCode) {
        // Converts the raw key code to a MIDP game action (UP 1, DOWN 6, FIRE 8) before
        // dispatching on state.
        int gameAction = this.midlet.canvas.getGameAction(keyCode);
        switch(this.state) {
        case 0:
            this.handleQuestionKey(gameAction);
            break;
        case 1:
            this.handleFinishedKey(gameAction);
            break;
        case 2:
            this.handleErrorKey(gameAction);
        }

    }

    private void handleQuestionKey(int gameAction) {
        switch(gameAction) {
        case 1:
            if(this.selectedOption > 0) {
                --this.selectedOption;
            } else {
                this.selectedOption = 3;
            }
            break;
        case 6:
            if(this.selectedOption < 3) {
                ++this.selectedOption;
            } else {
                this.selectedOption = 0;
            }
            break;
        case 8:
            // FIRE records the result in slot questionIndex - 1 by comparing answer with the
            // 1-based selection.
            if(this.answer.equals(new StringBuffer().append(this.selectedOption + 1).toString())) {
                this.results[this.questionIndex - 1] = 1;
            } else {
                this.results[this.questionIndex - 1] = 2;
            }

            if(this.results[this.questionIndex - 1] == 2) {
                this.state = 2;
                return;
            }

            // A correct answer to questions 1 to 4 loads the next question and resets the
            // highlight to the first option. A correct fifth answer falls through to state 1.
            if(this.questionIndex < 5) {
                this.loadQuestion(this.questionIndex + 1);
                this.selectedOption = 0;
                return;
            }

            this.state = 1;
        }

    }

    private void handleFinishedKey(int gameAction) {
        switch(gameAction) {
        case 8:
            // Only FIRE leaves the finished state, and it reports success.
            this.midlet.finishQuiz(true);
        }

    }

    private void handleErrorKey(int gameAction) {
        switch(gameAction) {
        case 8:
            // Only FIRE leaves the wrong-answer state, and it reports failure.
            this.midlet.finishQuiz(false);
        }

    }
}
